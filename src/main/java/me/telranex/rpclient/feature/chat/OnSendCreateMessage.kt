/*
 * Saves the given input as a new user-sourced message in one session through the chat repository
 * when invoked.
 */
package me.telranex.rpclient.feature.chat

import me.telranex.rpclient.libs.room.entity.ChatMessage

internal class OnSendCreateMessage(
    private val model: ChatViewModel,
    private val sessionId: Long,
    private val input: String
) {
    suspend operator fun invoke() = model.mChatRepository.createMessage(
        sessionId,
        ChatMessage.Source.User,
        input
    )
}
