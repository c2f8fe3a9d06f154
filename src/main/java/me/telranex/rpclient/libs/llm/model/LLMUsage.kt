/*
 * Holds prompt, completion and total token counts, each nullable and defaulting to null.
 */
package me.telranex.rpclient.libs.llm.model

data class LLMUsage(val promptTokens: Int? = null, val completionTokens: Int? = null, val totalTokens: Int? = null)
