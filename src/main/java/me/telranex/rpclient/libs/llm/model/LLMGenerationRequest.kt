package me.telranex.rpclient.libs.llm.model

/**
 * maxTokens overrides the provider's own when set; routingSessionId replaces the
 * "$rpclient.routing_session_id" placeholder of the provider's request-body patch.
 */
data class LLMGenerationRequest(
    val messages: List<LLMMessage>,
    val maxTokens: Int? = null,
    val stop: List<String> = emptyList(),
    val stream: Boolean = true,
    val routingSessionId: String? = null,
)
