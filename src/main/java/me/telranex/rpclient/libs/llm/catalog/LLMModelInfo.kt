package me.telranex.rpclient.libs.llm.catalog

/**
 * contextTokens is null when the provider does not report it.
 */
data class LLMModelInfo(val id: String, val displayName: String = id, val contextTokens: Int? = null)
