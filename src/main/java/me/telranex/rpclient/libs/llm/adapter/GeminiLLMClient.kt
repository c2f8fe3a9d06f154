package me.telranex.rpclient.libs.llm.adapter

/**
 * Turns one streamed line into parts; a line without a "data:" prefix, unparsable JSON or no
 * candidate object yields an empty list.
 */
internal fun parseGeminiStreamParts(line: String): List<LLMProviderStreamPart> {
    if (!line.startsWith("data:")) return emptyList()
    val rawChunk = line.removePrefix("data:").trim()
    val root = parseStreamJsonObject(rawChunk) ?: return emptyList()
    // Only the first candidate is read; any others are ignored.
    val candidate = arrayOrNull(root, "candidates")?.firstOrNull()?.takeIf { it.isJsonObject }?.asJsonObject
        ?: return emptyList()
    val parts = objectOrNull(candidate, "content")?.let { arrayOrNull(it, "parts") }
    val result = mutableListOf<LLMProviderStreamPart>()
    if (parts != null) {
        for (partElement in parts) {
            val part = partElement?.takeIf { it.isJsonObject }?.asJsonObject ?: continue
            val text = cleanString(part, "text")?.takeIf { it.isNotBlank() } ?: continue
            // Parts flagged as "thought" carry the model's reasoning rather than answer text.
            if (booleanOrFalse(part, "thought")) {
                result += LLMProviderStreamPart.Reasoning(content = text, rawChunk = rawChunk)
            } else {
                result += LLMProviderStreamPart.Text(content = text, rawChunk = rawChunk)
            }
        }
    }
    // Finished goes after this chunk's text parts, so content sent with the finish reason is
    // emitted first.
    val finishReason = cleanString(candidate, "finishReason")?.takeIf { it.isNotBlank() }
    if (finishReason != null) {
        result += LLMProviderStreamPart.Finished(rawChunk = rawChunk, finishReason = finishReason)
    }
    return result
}
