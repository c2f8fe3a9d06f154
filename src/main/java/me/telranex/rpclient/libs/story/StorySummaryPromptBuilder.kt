/*
 * Builds a non-streaming request that summarises a story document. The instruction and existing
 * summary are costed with empty text. What remains of the prompt budget after reserving
 * responseTokens goes to the document, and StoryContextSelector picks the chunks nearest the
 * document's end.
 */
package me.telranex.rpclient.libs.story

import me.telranex.rpclient.libs.llm.model.LLMGenerationRequest
import me.telranex.rpclient.libs.prompt.PromptRequestFinalizer
import me.telranex.rpclient.libs.prompt.PromptSource
import me.telranex.rpclient.libs.prompt.TrackedPromptMessage
import me.telranex.rpclient.libs.prompt.buildRawSummaryMessages
import me.telranex.rpclient.libs.prompt.summarySafeContent
import me.telranex.rpclient.libs.room.entity.LLMProvider
import me.telranex.rpclient.libs.room.entity.Story

class StorySummaryPromptBuilder(
    private val mContextSelector: StoryContextSelector,
    private val mRequestFinalizer: PromptRequestFinalizer,
) {
    /**
     * Summarises the end of the document that fits beside the instruction and the existing summary;
     * null for a blank document.
     */
    fun build(story: Story, document: String, provider: LLMProvider, instruction: String, responseTokens: Int): LLMGenerationRequest? {
        if (document.isBlank()) return null
        val existing = story.summary.summarySafeContent()
        val count = { text: String -> mRequestFinalizer.count(provider, text) }
        // Costing the messages with empty text leaves only the document text to fit in the
        // remaining budget.
        val fixedTokens = buildRawSummaryMessages(instruction, existing, "").sumOf { mRequestFinalizer.countMessage(provider, it.content) }
        // A target at the very end makes every chunk come before it, so the last chunk is required
        // and selection works backwards from the end.
        val end = StoryEditTarget(document.length, document.length)
        // If the budget comes out negative, the required last chunk is still taken.
        val text = mContextSelector.select(document, end, mRequestFinalizer.promptBudget(provider, responseTokens) - fixedTokens, count)
            .joinToString("") { it.content }
        val messages = buildRawSummaryMessages(instruction, existing, text.trim())
            .map { TrackedPromptMessage(it.role, it.content, listOf(PromptSource.StorySummary)) }
        return mRequestFinalizer.finalize(
            messages = messages,
            provider = provider,
            maxTokens = responseTokens,
            stream = false,
        ).request
    }
}
