package me.telranex.rpclient.libs.llm.model

/**
 * Summary marks condensed reasoning (OpenRouter's "reasoning.summary" details); everything else is
 * Detailed.
 */
enum class LLMReasoningKind { Detailed, Summary }
