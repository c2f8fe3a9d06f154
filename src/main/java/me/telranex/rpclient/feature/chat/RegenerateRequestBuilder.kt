/*
 * Binds a session and its latest assistant reply so a regenerate request can be built later.
 */
package me.telranex.rpclient.feature.chat

import me.telranex.rpclient.libs.prompt.PromptGenerationMode
import me.telranex.rpclient.libs.room.entity.ChatMessage

class RegenerateRequestBuilder(
    private val model: ChatViewModel,
    private val sessionId: Long,
    private val latestAssistantMessage: ChatMessage,
) {
    /**
     * Asks the view model for a Regenerate-mode request targeting that reply's id.
     */
    suspend fun build(): ChatViewModel.BuiltGenerationRequest {
        return model.buildGenerationRequest(
            sessionId,
            PromptGenerationMode.Regenerate,
            latestAssistantMessage.id,
        )
    }
}
