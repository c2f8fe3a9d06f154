/*
 * Builds a non-streaming request that summarises a chat. Candidate messages leave out the newest
 * one and are capped at maxMessages. The longest oldest-first run whose rendered prompt fits the
 * provider's budget is kept. Each trial run is rendered into the same system and user messages
 * that are finally sent. The result records the id of the last message it covers.
 */
package me.telranex.rpclient.libs.prompt

import me.telranex.rpclient.libs.llm.model.LLMGenerationRequest
import me.telranex.rpclient.libs.llm.model.LLMMessage
import me.telranex.rpclient.libs.llm.model.LLMMessageRole
import me.telranex.rpclient.libs.room.entity.ChatMessage
import me.telranex.rpclient.libs.room.entity.LLMProvider
import me.telranex.rpclient.libs.room.repository.ChatSummaryGenerationContext
import me.telranex.rpclient.libs.utils.stripThinkBlocks

/**
 * Example: five messages with maxMessages 3 give the first three. With maxMessages 0 or less they
 * give the first four. An empty or one-item list gives an empty list.
 */
fun <T> List<T>.summaryCandidates(maxMessages: Int): List<T> {
    // The last message is never part of the summary.
    val eligible = dropLast(1)
    return if (maxMessages > 0) eligible.take(maxMessages) else eligible
}

fun buildRawSummaryMessages(
    instruction: String,
    existingSummary: String,
    history: String,
): List<LLMMessage> {
    val userContent = buildList {
        // Blank parts are skipped, so an empty existing summary leaves only the history section;
        // when both are present a blank line separates them.
        existingSummary.takeIf { it.isNotBlank() }?.let { add("Existing summary:\n$it") }
        history.takeIf { it.isNotBlank() }?.let { add("Chat history:\n$it") }
    }.joinToString("\n\n")
    // Blank messages are dropped: a blank instruction leaves only the user message, and two blank
    // inputs give an empty list.
    return listOf(
        LLMMessage(LLMMessageRole.System, instruction.trim()),
        LLMMessage(LLMMessageRole.User, userContent),
    ).filterNot { it.content.isBlank() }
}

fun <T> selectSummaryPrefix(
    items: List<T>,
    promptBudget: Int,
    countPrefixTokens: (List<T>) -> Int,
): List<T> {
    val selected = mutableListOf<T>()
    items.forEach { item ->
        if (countPrefixTokens(selected + item) > promptBudget) return selected
        selected += item
    }
    return selected
}

fun String.summarySafeContent(): String = stripThinkBlocks()

/**
 * Allows any case and inner whitespace, e.g. `{{ Summary }}`.
 */
private val SUMMARY_MACRO = Regex("\\{\\{\\s*summary\\s*\\}\\}", RegexOption.IGNORE_CASE)

/** Fills `{{summary}}` of the injection template; a template without it gives the bare summary. */
fun renderSummaryInjection(template: String, summary: String): String =
    if (SUMMARY_MACRO.containsMatchIn(template)) template.replace(SUMMARY_MACRO) { summary } else summary

/** The summary request and the last message it covers. */
data class SummaryBuildResult(
    val request: LLMGenerationRequest,
    val coveredUntilMessageId: Long,
)

/** Builds the request that summarises a 1:1 chat's unsummarised messages. */
class SummaryPromptBuilder(
    private val mHistoryBuilder: FormattedHistoryBuilder,
    private val mMacroResolver: PromptMacroResolver,
    private val mRequestFinalizer: PromptRequestFinalizer,
) {
    /**
     * Takes as many of the oldest candidate messages as fit the prompt budget left beside
     * responseTokens; null when none fits or none is left. `{{words}}` in the instruction is
     * targetWords.
     */
    fun build(
        context: ChatSummaryGenerationContext,
        characterName: String,
        userName: String,
        provider: LLMProvider,
        instruction: String,
        maxMessages: Int,
        responseTokens: Int,
        targetWords: Int,
    ): SummaryBuildResult? {
        val macros = PromptMacroContext(characterName, userName, extras = mapOf("words" to targetWords.toString()))
        val resolvedInstruction = mMacroResolver.resolve(instruction, macros)
        val existingSummary = context.existingSummary.summarySafeContent()
        // The speaker is chosen by source: user messages get userName and every other source gets
        // characterName.
        fun messagesFor(items: List<ChatMessage>) = buildRawSummaryMessages(
            instruction = resolvedInstruction,
            existingSummary = existingSummary,
            history = mHistoryBuilder.build(items.map {
                (if (it.source == ChatMessage.Source.User) userName else characterName) to it.content
            }),
        )
        // A prefix's cost is the sum of countMessage over the contents of its rendered messages.
        // That cost is compared with the budget left after responseTokens.
        val selected = selectSummaryPrefix(
            context.messages.summaryCandidates(maxMessages),
            mRequestFinalizer.promptBudget(provider, responseTokens),
        ) { prefix -> messagesFor(prefix).sumOf { mRequestFinalizer.countMessage(provider, it.content) } }
        // This is empty when no candidates exist or when the oldest one alone exceeds the budget.
        if (selected.isEmpty()) return null
        val tracked = messagesFor(selected).map { TrackedPromptMessage(it.role, it.content, listOf(PromptSource.Summary)) }
        val request = mRequestFinalizer.finalize(tracked, provider, maxTokens = responseTokens, stream = false).request
        // selected keeps candidate order, so last() is the newest message included in the request.
        return SummaryBuildResult(request, selected.last().id)
    }
}
