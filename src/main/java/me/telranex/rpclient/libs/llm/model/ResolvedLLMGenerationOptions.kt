/*
 * Resolved generation settings: maxTokens is always present, while temperature and topP may be
 * null.
 */
package me.telranex.rpclient.libs.llm.model

data class ResolvedLLMGenerationOptions(
    val temperature: Float?,
    val maxTokens: Int,
    val topP: Float?,
    val stop: List<String>,
)
