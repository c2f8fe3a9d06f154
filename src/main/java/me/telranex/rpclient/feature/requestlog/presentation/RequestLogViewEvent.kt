/*
 * Sealed set of view events for the request log: showing titled JSON, or copying text.
 */
package me.telranex.rpclient.feature.requestlog.presentation

import me.telranex.rpclient.libs.core.IViewEvent

sealed class RequestLogViewEvent : IViewEvent {

    data class OpenJson(
        val title: String,
        val json: String,
    ) : RequestLogViewEvent()

    data class CopyText(
        val text: String,
    ) : RequestLogViewEvent()
}
