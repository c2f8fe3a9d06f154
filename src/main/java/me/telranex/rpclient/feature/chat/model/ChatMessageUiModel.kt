package me.telranex.rpclient.feature.chat.model

import me.telranex.rpclient.ui.message.MessageContentPart

enum class MessageRole { User, Assistant, System }

/**
 * One shown message; id is the stored message id as text, text the display-regex result.
 */
data class ChatMessageUiModel(
    val id: String,
    val role: MessageRole,
    val authorName: String,
    val text: String,
    val contentParts: List<MessageContentPart>,
    val time: String,
    val pageCount: Int,
)
