package me.telranex.rpclient.libs.prompt

import me.telranex.rpclient.libs.llm.model.LLMGenerationRequest
import me.telranex.rpclient.libs.llm.model.LLMMessageRole
import me.telranex.rpclient.libs.regex.RegexExecutionError
import me.telranex.rpclient.libs.regex.RegexExecutionHit

/** One final message as sent, with its sources and estimated tokens. */
data class PromptInspectionItem(
    val role: LLMMessageRole,
    val content: String,
    val sources: List<PromptSource>,
    val tokens: Int,
)

/** A part left out of the prompt; label names it (an entry or message preview). */
data class PromptOmittedItem(
    val source: PromptSource,
    val reason: PromptOmissionReason,
    val label: String,
    val tokens: Int,
)

/** Everything the prompt inspector shows about one built request. */
data class PromptInspection(
    val model: String,
    val tokenizer: PromptTokenizerKind,
    val reservePercent: Int,
    val postProcessing: PromptPostProcessingMode,
    val items: List<PromptInspectionItem>,
    val omitted: List<PromptOmittedItem> = emptyList(),
    val totalTokens: Int,
    val promptBudget: Int,
    val regexHits: List<RegexExecutionHit> = emptyList(),
    val regexErrors: List<RegexExecutionError> = emptyList(),
) {
    /** True when the world-info budget left out an activated entry. */
    val worldInfoOverflowed: Boolean get() = omitted.any { it.reason == PromptOmissionReason.WorldInfoBudget }
}

data class FinalizedPrompt(
    val request: LLMGenerationRequest,
    val inspection: PromptInspection,
)
