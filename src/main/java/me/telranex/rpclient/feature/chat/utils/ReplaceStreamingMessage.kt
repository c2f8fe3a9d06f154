package me.telranex.rpclient.feature.chat.utils

import me.telranex.rpclient.feature.chat.model.ChatMessageUiModel
import me.telranex.rpclient.ui.message.toMessageContentParts

/**
 * Shows content as the text of the message with that id; without such a message nothing changes.
 */
fun replaceStreamingMessage(
    messages: List<ChatMessageUiModel>,
    messageId: Long?,
    content: String,
): List<ChatMessageUiModel> = messages.map {
    if (it.id == messageId?.toString()) it.copy(text = content, contentParts = content.toMessageContentParts(it.id)) else it
}
