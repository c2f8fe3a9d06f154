/*
 * Bundles an optional summary, the messages after it and the total message count.
 */
package me.telranex.rpclient.libs.room.repository

import me.telranex.rpclient.libs.room.entity.ChatMessage

data class ChatSummaryContext(
    val summary: ChatMessage?,
    val messagesAfterSummary: List<ChatMessage>,
    val totalMessageCount: Int,
)
