/*
 * Ignores its argument and always returns null as the content type.
 */
package me.telranex.rpclient.feature.requestlog.ui

internal val normalViewNullContentType: (Any) -> Any? = { null }
