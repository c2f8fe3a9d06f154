package me.telranex.rpclient.feature.chat.presentation

import me.telranex.rpclient.libs.core.IViewEvent

sealed class ChatViewEvent : IViewEvent {
    /** Asks the activity for a document to write the chat archive to. */
    data class OpenChatExporter(val fileName: String) : ChatViewEvent()
}
