package me.telranex.rpclient.libs.core

/**
 * Marker for one-shot events a view model sends to its activity.
 */
interface IViewEvent
