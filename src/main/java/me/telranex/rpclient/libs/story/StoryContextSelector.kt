package me.telranex.rpclient.libs.story

/**
 * Picks the document text around an edit target: one chunk per non-empty line (with the blank
 * lines after it), nearest first, until the token budget is spent.
 */
class StoryContextSelector {
    /**
     * The chunk right before target.start is required and always taken; the others stop at the first
     * that does not fit. The text inside the target is left out. Returns the chunks in document order.
     */
    internal fun select(
        document: String,
        target: StoryEditTarget,
        budgetTokens: Int,
        countTokens: (String) -> Int,
    ): List<StoryContextChunk> {
        val before = spans(document, 0, target.start).asReversed()
            .mapIndexed { index, span -> chunk(document, span, index, index == 0) }
        val after = spans(document, target.end, document.length)
            .mapIndexed { index, span -> chunk(document, span, index, false) }
        var left = budgetTokens
        val selected = mutableListOf<StoryContextChunk>()
        // sortedBy is stable, so at equal distance the text before the target comes first.
        for (chunk in (before + after).sortedBy { it.distance }) {
            val tokens = countTokens(chunk.content)
            if (!chunk.required && tokens > left) break
            left -= tokens
            selected += chunk
        }
        return selected.sortedBy { it.start }
    }

    private fun chunk(document: String, span: IntRange, distance: Int, required: Boolean) =
        StoryContextChunk(document.substring(span), span.first, span.last + 1, distance, required)

    private fun spans(document: String, from: Int, to: Int): List<IntRange> {
        val starts = (from + 1 until to).filter { document[it - 1] == '\n' && document[it] != '\n' }
        return (listOf(from) + starts).zip(starts + to) { start, end -> start until end }.filterNot { it.isEmpty() }
    }
}
