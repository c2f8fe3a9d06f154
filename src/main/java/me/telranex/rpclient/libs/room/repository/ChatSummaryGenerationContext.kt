/*
 * Carries the summary text, messages to summarise and an optional summary message to overwrite.
 */
package me.telranex.rpclient.libs.room.repository

import me.telranex.rpclient.libs.room.entity.ChatMessage

data class ChatSummaryGenerationContext(
    val existingSummary: String,
    val messages: List<ChatMessage>,
    val summaryToUpdate: ChatMessage?,
)
