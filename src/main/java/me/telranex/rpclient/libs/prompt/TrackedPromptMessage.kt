/*
 * Prompt message tagged with the sources that produced its content.
 */
package me.telranex.rpclient.libs.prompt

import me.telranex.rpclient.libs.llm.model.LLMMessageRole

data class TrackedPromptMessage(
    val role: LLMMessageRole,
    val content: String,
    val sources: List<PromptSource>,
)
