/*
 * One chat turn as handed to a protocol client: a role plus plain text.
 */
package me.telranex.rpclient.libs.llm.model

data class LLMMessage(val role: LLMMessageRole, val content: String)
