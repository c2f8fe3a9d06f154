/*
 * Builds a non-streaming request that asks the model to extend a group chat's summary with the
 * messages after it. Candidates come from summaryCandidates, limited by maxMessages, and
 * selectSummaryPrefix picks the longest prefix whose full prompt fits. The id of the last selected
 * message is returned so the caller can store it as the new coverage boundary.
 */
package me.telranex.rpclient.libs.groupchat

import me.telranex.rpclient.libs.prompt.PromptRequestFinalizer
import me.telranex.rpclient.libs.prompt.PromptSource
import me.telranex.rpclient.libs.prompt.SummaryBuildResult
import me.telranex.rpclient.libs.prompt.TrackedPromptMessage
import me.telranex.rpclient.libs.prompt.buildRawSummaryMessages
import me.telranex.rpclient.libs.prompt.resolveCharacterUserMacros
import me.telranex.rpclient.libs.prompt.selectSummaryPrefix
import me.telranex.rpclient.libs.prompt.summaryCandidates
import me.telranex.rpclient.libs.prompt.summarySafeContent
import me.telranex.rpclient.libs.room.entity.GroupChatMessage
import me.telranex.rpclient.libs.room.entity.LLMProvider
import me.telranex.rpclient.libs.room.repository.GroupChatData

/** Builds the request that summarises a group chat's messages after its latest summary. */
class GroupChatSummaryPromptBuilder(private val mRequestFinalizer: PromptRequestFinalizer) {
    /**
     * Takes as many of the oldest candidate messages as fit the prompt budget left beside
     * responseTokens; null when none fits or none is left.
     */
    fun build(data: GroupChatData, provider: LLMProvider, instruction: String, maxMessages: Int, responseTokens: Int): SummaryBuildResult? {
        // Macros are resolved with no character and the session's user name.
        val resolvedInstruction = resolveCharacterUserMacros(instruction, null, data.session.userName)
        val existingSummary = data.summary?.content.orEmpty().summarySafeContent()
        // Builds the whole message list for a prefix, so each candidate prefix is costed with the
        // instruction and existing summary included; entries are "Name: content" separated by
        // blank lines.
        fun messagesFor(items: List<GroupChatMessage>) = buildRawSummaryMessages(
            instruction = resolvedInstruction,
            existingSummary = existingSummary,
            // Narrator messages have no speaker name.
            history = items.joinToString("\n\n") { listOf(it.speakerNameSnapshot, it.content.summarySafeContent()).filter(String::isNotBlank).joinToString(": ") },
        )
        // With no summary, covered is 0 and every message with a positive id is a candidate.
        val covered = data.summary?.coveredMessageId ?: 0
        val selected = selectSummaryPrefix(
            data.messages.filter { it.id > covered }.summaryCandidates(maxMessages),
            mRequestFinalizer.promptBudget(provider, responseTokens),
        ) { prefix -> messagesFor(prefix).sumOf { mRequestFinalizer.countMessage(provider, it.content) } }
        // An empty prefix means not even the oldest candidate fits, or nothing is left after the
        // summary.
        if (selected.isEmpty()) return null
        val tracked = messagesFor(selected).map { TrackedPromptMessage(it.role, it.content, listOf(PromptSource.Summary)) }
        val request = mRequestFinalizer.finalize(tracked, provider, maxTokens = responseTokens, stream = false).request
        // The next summary starts after this id, because build filters on ids above
        // coveredMessageId.
        return SummaryBuildResult(request, selected.last().id)
    }
}
