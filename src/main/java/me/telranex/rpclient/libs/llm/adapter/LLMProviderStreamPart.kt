/*
 * Provider-neutral pieces parsed from a response chunk: answer text, reasoning, and a final marker
 * with finish reason, model and token usage. Each part keeps the raw chunk it came from, and
 * Reasoning defaults to the Detailed kind.
 */
package me.telranex.rpclient.libs.llm.adapter

import me.telranex.rpclient.libs.llm.model.LLMReasoningKind
import me.telranex.rpclient.libs.llm.model.LLMUsage

internal sealed class LLMProviderStreamPart {
    data class Text(
        val content: String,
        val rawChunk: String,
    ) : LLMProviderStreamPart()

    data class Reasoning(
        val content: String,
        val rawChunk: String,
        val kind: LLMReasoningKind = LLMReasoningKind.Detailed,
    ) : LLMProviderStreamPart()

    data class Finished(
        val rawChunk: String? = null,
        val finishReason: String? = null,
        val model: String? = null,
        val usage: LLMUsage? = null,
    ) : LLMProviderStreamPart()
}
