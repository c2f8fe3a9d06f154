/*
 * Turns the tracked messages of a built prompt into the request that is sent and the inspection
 * the prompt inspector shows. finalize drops blank messages, reshapes roles with the provider's
 * post-processing mode, and only then counts tokens, so the inspector's numbers describe the
 * messages actually sent. Counts come from the registry's tokenizer for the provider's model,
 * raised by the provider's reserve percentage, plus a fixed overhead per message. Strict builds on
 * semi-strict, which builds on merge.
 */
package me.telranex.rpclient.libs.prompt

import me.telranex.rpclient.libs.llm.model.LLMGenerationRequest
import me.telranex.rpclient.libs.llm.model.LLMMessage
import me.telranex.rpclient.libs.llm.model.LLMMessageRole
import me.telranex.rpclient.libs.regex.RegexExecutionError
import me.telranex.rpclient.libs.regex.RegexExecutionHit
import me.telranex.rpclient.libs.room.entity.LLMProvider

/** Tokens a message costs beyond its text (role and separators). */
private const val MESSAGE_OVERHEAD = 4

/** Sent as the first user turn when Strict finds none. */
private const val STRICT_USER_PLACEHOLDER = "[Start a new chat]"

/**
 * Counts tokens against a provider's context and turns tracked messages into the request that is
 * sent, applying the provider's post-processing mode.
 */
class PromptRequestFinalizer(private val tokenizerRegistry: PromptTokenizerRegistry) {
    /** Tokens left for the prompt once the reply's share of the context is set aside. */
    fun promptBudget(provider: LLMProvider, maxTokens: Int = provider.maxTokens): Int =
        (provider.contextTokens - maxTokens).coerceAtLeast(0)

    /** The tokenizer's estimate raised by the provider's reserve percentage. */
    fun count(provider: LLMProvider, text: String): Int {
        // The estimate depends only on the model name, so two providers with the same model get
        // the same raw count.
        val raw = tokenizerRegistry.tokenizerFor(provider.model).count(text)
        // Integer ceiling of raw × (100 + reserve) / 100: raw 10 with reserve 15 gives (1150 + 99)
        // / 100 = 12, where the exact value is 11.5. With reserve 0 the result equals raw.
        return (raw * (100 + provider.tokenEstimateReservePercent) + 99) / 100
    }

    /** What one message of this text costs in the prompt. */
    fun countMessage(provider: LLMProvider, text: String): Int = count(provider, text) + MESSAGE_OVERHEAD

    /**
     * omitted, regexHits and regexErrors are passed into the inspection unchanged. A null
     * maxTokens is sent as null in the request, but the budget shown in the inspection then uses
     * the provider's maxTokens.
     */
    fun finalize(
        messages: List<TrackedPromptMessage>,
        provider: LLMProvider,
        omitted: List<PromptOmittedItem> = emptyList(),
        maxTokens: Int? = null,
        stop: List<String> = emptyList(),
        stream: Boolean = true,
        routingSessionId: String? = null,
        regexHits: List<RegexExecutionHit> = emptyList(),
        regexErrors: List<RegexExecutionError> = emptyList(),
    ): FinalizedPrompt {
        val mode = PromptPostProcessingMode.fromValue(provider.promptPostProcessingMode)
        // Blank messages are dropped before post-processing, so merge never joins an empty part
        // with "\n\n" and Strict never treats an empty message as the first turn.
        val processed = postProcess(messages.filter { it.content.isNotBlank() }, mode)
        val items = processed.map {
            // Each item costs its text plus MESSAGE_OVERHEAD, counted on the merged content.
            PromptInspectionItem(it.role, it.content, it.sources, countMessage(provider, it.content))
        }
        val request = LLMGenerationRequest(
            messages = processed.map { LLMMessage(it.role, it.content) },
            maxTokens = maxTokens,
            stop = stop,
            stream = stream,
            routingSessionId = routingSessionId,
        )
        // totalTokens is the sum of the per-message costs, so it already includes each message's
        // overhead.
        val inspection = PromptInspection(
            model = provider.model,
            tokenizer = tokenizerRegistry.tokenizerFor(provider.model).kind,
            reservePercent = provider.tokenEstimateReservePercent,
            postProcessing = mode,
            items = items,
            omitted = omitted,
            totalTokens = items.sumOf { it.tokens },
            promptBudget = promptBudget(provider, maxTokens ?: provider.maxTokens),
            regexHits = regexHits,
            regexErrors = regexErrors,
        )
        return FinalizedPrompt(request, inspection)
    }

    /**
     * None passes the list through untouched, system messages and repeated roles included.
     */
    private fun postProcess(messages: List<TrackedPromptMessage>, mode: PromptPostProcessingMode): List<TrackedPromptMessage> =
        when (mode) {
            PromptPostProcessingMode.None -> messages
            PromptPostProcessingMode.Merge -> merge(messages)
            PromptPostProcessingMode.SemiStrict -> semiStrict(messages)
            // Strict makes the first non-system turn a user turn. After semiStrict only index 0
            // can be system, so firstTurn is 0, 1 or -1. Example: [System, Assistant greeting,
            // User] becomes [System, User placeholder, Assistant, User]. A list that holds only a
            // system message is left unchanged.
            PromptPostProcessingMode.Strict -> {
                val semi = semiStrict(messages)
                val firstTurn = semi.indexOfFirst { it.role != LLMMessageRole.System }
                if (firstTurn < 0 || semi[firstTurn].role == LLMMessageRole.User) semi
                else semi.toMutableList().apply {
                    add(firstTurn, TrackedPromptMessage(LLMMessageRole.User, STRICT_USER_PLACEHOLDER, listOf(PromptSource.PostProcessing)))
                }
            }
            // Joins every content into one user message with blank lines between them; sources
            // keep their first-seen order without repeats. An empty list stays empty.
            PromptPostProcessingMode.SingleUser -> if (messages.isEmpty()) messages else listOf(
                TrackedPromptMessage(
                    LLMMessageRole.User,
                    messages.joinToString("\n\n") { it.content },
                    messages.flatMap { it.sources }.distinct(),
                )
            )
        }

    /** Only a leading system message stays system; later ones become user turns. */
    private fun semiStrict(messages: List<TrackedPromptMessage>): List<TrackedPromptMessage> =
        merge(merge(messages).mapIndexed { index, message ->
            if (index > 0 && message.role == LLMMessageRole.System) message.copy(role = LLMMessageRole.User) else message
        })

    /** Joins consecutive messages of one role. */
    private fun merge(messages: List<TrackedPromptMessage>): List<TrackedPromptMessage> =
        messages.fold(mutableListOf()) { merged, message ->
            val last = merged.lastOrNull()
            // A message with the same role as the previous result replaces it with the joined
            // copy. Example: [User "a", User "b", Assistant "c"] becomes [User "a\n\nb", Assistant
            // "c"].
            if (last != null && last.role == message.role) {
                merged[merged.lastIndex] = last.copy(
                    content = last.content + "\n\n" + message.content,
                    sources = (last.sources + message.sources).distinct(),
                )
            } else merged += message
            // fold keeps returning the same mutable list, which collects the result.
            merged
        }
}
