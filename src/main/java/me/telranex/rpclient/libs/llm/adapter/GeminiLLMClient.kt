/*
 * Builds Gemini generateContent requests and parses Gemini server-sent-event lines into
 * provider-neutral stream parts. buildRequest splits system messages from the chat, encodes both
 * plus generation settings as JSON, and picks the streaming or single-shot endpoint.
 * parseGeminiStreamParts reads one "data:" line, takes its first candidate and emits reasoning and
 * text parts, plus a closing Finished part when a finish reason is present.
 */
package me.telranex.rpclient.libs.llm.adapter

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import me.telranex.rpclient.libs.llm.model.LLMGenerationRequest
import me.telranex.rpclient.libs.llm.model.LLMMessageRole
import me.telranex.rpclient.libs.llm.model.ResolvedLLMGenerationOptions
import me.telranex.rpclient.libs.room.entity.LLMProvider
import me.telranex.rpclient.libs.room.repository.LLMRequestLogRepository
import okhttp3.OkHttpClient

/**
 * POST {baseUrl}/models/{model}:streamGenerateContent?alt=sse (or :generateContent) with an
 * x-goog-api-key header. System messages go into systemInstruction, assistant turns as "model".
 */
internal class GeminiLLMClient(
    provider: LLMProvider,
    okHttpClient: OkHttpClient,
    requestLogRepository: LLMRequestLogRepository,
) : HttpLLMClient(provider, okHttpClient, requestLogRepository) {
    override fun buildRequest(request: LLMGenerationRequest, options: ResolvedLLMGenerationOptions): LLMHttpRequest {
        // partition keeps the original order within each list, so chat turns stay in sequence and
        // all system messages, wherever they appeared, are merged into one systemInstruction.
        val (system, chat) = request.messages.partition { it.role == LLMMessageRole.System }
        val payload = JsonObject().apply {
            add("contents", JsonArray().apply {
                // Every role other than User is sent as "model"; System never reaches here because
                // of the partition.
                chat.forEach { add(content(if (it.role == LLMMessageRole.User) "user" else "model", listOf(it.content))) }
            })
            // Each system message becomes a separate part of one roleless content object.
            if (system.isNotEmpty()) add("systemInstruction", content(null, system.map { it.content }))
            add("generationConfig", JsonObject().apply {
                addProperty("maxOutputTokens", options.maxTokens)
                options.temperature?.let { addProperty("temperature", it) }
                options.topP?.let { addProperty("topP", it) }
                if (options.stop.isNotEmpty()) add("stopSequences", stringArray(options.stop))
                // includeThoughts is always requested, so reasoning comes back as parts flagged
                // "thought", which parseGeminiStreamParts turns into Reasoning parts.
                add("thinkingConfig", JsonObject().apply { addProperty("includeThoughts", true) })
            })
        }
        val method = if (request.stream) "streamGenerateContent?alt=sse" else "generateContent"
        // Model ids with or without the prefix work: both "models/x" and "x" give
        // ".../models/x:generateContent".
        val model = mProvider.model.removePrefix("models/")
        return postJson("$baseUrl/models/$model:$method", payload, request) { header("x-goog-api-key", mProvider.apiKey) }
    }

    override fun parseLine(line: String) = parseGeminiStreamParts(line)

    /**
     * A null role omits the role field, which is how systemInstruction is built.
     */
    private fun content(role: String?, texts: List<String>) = JsonObject().apply {
        role?.let { addProperty("role", it) }
        add("parts", JsonArray().apply { texts.forEach { text -> add(JsonObject().apply { addProperty("text", text) }) } })
    }
}

internal fun parseGeminiStreamParts(line: String): List<LLMProviderStreamPart> {
    if (!line.startsWith("data:")) return emptyList()
    val rawChunk = line.removePrefix("data:").trim()
    val root = parseStreamJsonObject(rawChunk) ?: return emptyList()
    // Only the first candidate is read; a chunk without one yields nothing.
    val candidate = arrayOrNull(root, "candidates")?.firstOrNull()?.takeIf { it.isJsonObject }?.asJsonObject
        ?: return emptyList()
    val parts = objectOrNull(candidate, "content")?.let { arrayOrNull(it, "parts") }
    val result = mutableListOf<LLMProviderStreamPart>()
    if (parts != null) {
        for (partElement in parts) {
            val part = partElement?.takeIf { it.isJsonObject }?.asJsonObject ?: continue
            // Parts with missing or blank text yield no stream part.
            val text = stringOrNull(part, "text")?.takeIf { it.isNotBlank() } ?: continue
            // Parts flagged as "thought" carry the model's reasoning rather than answer text.
            if (booleanOrFalse(part, "thought")) {
                result += LLMProviderStreamPart.Reasoning(content = text, rawChunk = rawChunk)
            } else {
                result += LLMProviderStreamPart.Text(content = text, rawChunk = rawChunk)
            }
        }
    }
    // Finished is appended after any content parts of the same chunk, so a final chunk with text
    // and a finishReason yields Text, then Finished, with usage taken from that chunk's
    // usageMetadata.
    val finishReason = stringOrNull(candidate, "finishReason")?.takeIf { it.isNotBlank() }
    if (finishReason != null) {
        val usage = usageOrNull(objectOrNull(root, "usageMetadata"), "promptTokenCount", "candidatesTokenCount", "totalTokenCount")
        result += LLMProviderStreamPart.Finished(rawChunk = rawChunk, finishReason = finishReason, model = stringOrNull(root, "modelVersion"), usage = usage)
    }
    return result
}
