/*
 * Sealed set of events from a streamed LLM response: a connection signal, text and reasoning
 * deltas that each keep their raw chunk, and a finish event.
 */
package me.telranex.rpclient.libs.llm.model

sealed class LLMStreamEvent {
    data object Connected : LLMStreamEvent()

    data class Delta(
        val content: String,
        val rawChunk: String,
    ) : LLMStreamEvent()

    data class ReasoningDelta(
        val content: String,
        val rawChunk: String,
        val kind: LLMReasoningKind = LLMReasoningKind.Detailed,
    ) : LLMStreamEvent()

    /**
     * Every field is nullable and defaults to null, so a bare Finished() is valid.
     */
    data class Finished(
        val rawChunk: String? = null,
        val finishReason: String? = null,
        val model: String? = null,
        val usage: LLMUsage? = null,
    ) : LLMStreamEvent()
}
