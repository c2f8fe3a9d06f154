package me.telranex.rpclient.libs.prompt

import me.telranex.rpclient.libs.llm.model.LLMMessage
import me.telranex.rpclient.libs.llm.model.LLMMessageRole
import me.telranex.rpclient.libs.utils.stripThinkBlocks

fun <T> List<T>.summaryCandidates(maxMessages: Int): List<T> {
    // The last message is never part of the summary.
    val eligible = dropLast(1)
    // Zero or a negative maxMessages means no limit.
    return if (maxMessages > 0) eligible.take(maxMessages) else eligible
}

fun buildRawSummaryMessages(
    instruction: String,
    existingSummary: String,
    history: String,
): List<LLMMessage> {
    val userContent = buildList {
        existingSummary.takeIf { it.isNotBlank() }?.let { add("Existing summary:\n$it") }
        history.takeIf { it.isNotBlank() }?.let { add("Chat history:\n$it") }
    }.joinToString("\n\n")
    // A blank instruction or an empty user part drops that message, so the list may hold one
    // message or none.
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
