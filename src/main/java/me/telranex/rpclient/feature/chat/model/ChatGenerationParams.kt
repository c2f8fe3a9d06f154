package me.telranex.rpclient.feature.chat.model

/**
 * The sampling parameters of the provider the chat uses.
 */
data class ChatGenerationParams(
    val temperature: Float,
    val topP: Float,
    val maxTokens: Int,
    val contextTokens: Int,
)
