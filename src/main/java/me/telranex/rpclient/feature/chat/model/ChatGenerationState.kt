package me.telranex.rpclient.feature.chat.model

/**
 * Streaming holds the raw generated text; messageId is null while impersonating (nothing stored).
 */
sealed class ChatGenerationState {
    data object Idle : ChatGenerationState()

    data class Streaming(
        val messageId: Long?,
        val content: String,
    ) : ChatGenerationState()
}
