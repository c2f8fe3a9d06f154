package me.telranex.rpclient.libs.story

import me.telranex.rpclient.libs.utils.stripThinkBlocks

/** Cleans a generated continuation before it is joined to the document. */
class StoryOutputSanitizer {
    fun sanitize(text: String): String = text.stripThinkBlocks()
}

/** Separates a continuation from the source text with a blank line unless whitespace already divides them. */
fun prepareStoryContinuationText(sourceContent: String, continuation: String): String {
    // An empty side leaves no boundary to pad, so the continuation returns unchanged.
    if (sourceContent.isEmpty() || continuation.isEmpty()) return continuation
    return if (sourceContent.last().isWhitespace() || continuation.first().isWhitespace()) {
        continuation
    } else {
        "\n\n$continuation"
    }
}
