/*
 * Closed set of two view events; both are data objects, so neither carries any parameters.
 */
package me.telranex.rpclient.feature.main.presentation

import me.telranex.rpclient.libs.core.IViewEvent

internal sealed class MainViewEvent : IViewEvent {
    data object OpenChatImporter : MainViewEvent()
    data object OpenUserAvatarPicker : MainViewEvent()
}
