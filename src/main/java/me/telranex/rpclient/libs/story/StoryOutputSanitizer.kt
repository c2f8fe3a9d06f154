package me.telranex.rpclient.libs.story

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
