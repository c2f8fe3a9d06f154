package me.telranex.rpclient.libs.core

/**
 * One emission of a view event; equal events sent twice are still delivered once each.
 */
class ViewEventWrapper(val event: IViewEvent)
