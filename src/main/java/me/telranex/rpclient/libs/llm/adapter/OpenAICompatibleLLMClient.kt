/*
 * Speaks the OpenAI-compatible chat completions format for HttpLLMClient. buildRequest maps the
 * messages and resolved options onto a chat/completions JSON body and hands it to postJson with a
 * Bearer header. parseLine delegates to parseOpenAIStreamParts, which turns each SSE line, or a
 * whole body, into reasoning, text and finish parts.
 */
package me.telranex.rpclient.libs.llm.adapter

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.io.IOException
import me.telranex.rpclient.libs.llm.model.LLMGenerationRequest
import me.telranex.rpclient.libs.llm.model.LLMReasoningKind
import me.telranex.rpclient.libs.llm.model.ResolvedLLMGenerationOptions
import me.telranex.rpclient.libs.room.entity.LLMProvider
import me.telranex.rpclient.libs.room.repository.LLMRequestLogRepository
import okhttp3.OkHttpClient

/**
 * POST {baseUrl}/chat/completions with a Bearer key.
 */
internal class OpenAICompatibleLLMClient(
    provider: LLMProvider,
    okHttpClient: OkHttpClient,
    requestLogRepository: LLMRequestLogRepository,
) : HttpLLMClient(provider, okHttpClient, requestLogRepository) {
    override fun buildRequest(request: LLMGenerationRequest, options: ResolvedLLMGenerationOptions): LLMHttpRequest {
        val payload = JsonObject().apply {
            addProperty("model", mProvider.model)
            add("messages", JsonArray().apply {
                request.messages.forEach { message ->
                    add(JsonObject().apply {
                        // Enum names are lowercased: System, User and Assistant become "system",
                        // "user" and "assistant".
                        addProperty("role", message.role.name.lowercase())
                        addProperty("content", message.content)
                    })
                }
            })
            addProperty("stream", request.stream)
            // Sent on every request, taking the request's value or else the provider's.
            addProperty("max_tokens", options.maxTokens)
            // Left out entirely when the provider's send flag is off.
            options.temperature?.let { addProperty("temperature", it) }
            options.topP?.let { addProperty("top_p", it) }
            // An empty stop list is omitted rather than sent as an empty array.
            if (options.stop.isNotEmpty()) add("stop", stringArray(options.stop))
        }
        return postJson("$baseUrl/chat/completions", payload, request) { header("Authorization", "Bearer ${mProvider.apiKey}") }
    }

    override fun parseLine(line: String) = parseOpenAIStreamParts(line)
}

/**
 * Turns one "data:" line into parts; a whole non-streamed body works too, as its choice holds
 * "message" where a chunk holds "delta". An "error" object (sent inside a 200 stream) throws.
 */
internal fun parseOpenAIStreamParts(line: String): List<LLMProviderStreamPart> {
    // Lines such as "event:" lines, comments or blank separators yield nothing.
    if (!line.startsWith("data:")) return emptyList()
    // Trimming accepts both "data: {" and "data:{". The trimmed text is kept as rawChunk on every
    // part.
    val rawChunk = line.removePrefix("data:").trim()
    // "[DONE]" and non-object JSON end here with no parts.
    val root = parseStreamJsonObject(rawChunk) ?: return emptyList()
    // Uses the error's message when it is a string, else the whole error object as text.
    objectOrNull(root, "error")?.let { throw IOException(stringOrNull(it, "message") ?: it.toString()) }
    // Only the first choice is read, and a non-object entry counts as no choice.
    val choice = arrayOrNull(root, "choices")?.firstOrNull()?.takeIf { it.isJsonObject }?.asJsonObject
    val delta = choice?.let { objectOrNull(it, "delta") ?: objectOrNull(it, "message") }
    val result = mutableListOf<LLMProviderStreamPart>()
    if (delta != null) {
        // reasoning_details repeats "reasoning" with its kind, so it is read instead when present.
        val details = arrayOrNull(delta, "reasoning_details")
        // An empty details array still takes this branch, so reasoning_content and reasoning are
        // then ignored.
        if (details != null) {
            for (element in details) {
                // Non-object entries and unknown types are skipped, and empty text adds no part.
                val detail = element?.takeIf { it.isJsonObject }?.asJsonObject ?: continue
                when (stringOrNull(detail, "type")) {
                    "reasoning.summary" -> stringOrNull(detail, "summary")?.takeIf { it.isNotEmpty() }
                        ?.let { result += LLMProviderStreamPart.Reasoning(it, rawChunk, LLMReasoningKind.Summary) }
                    "reasoning.text" -> stringOrNull(detail, "text")?.takeIf { it.isNotEmpty() }
                        ?.let { result += LLMProviderStreamPart.Reasoning(it, rawChunk) }
                }
            }
        } else {
            (stringOrNull(delta, "reasoning_content") ?: stringOrNull(delta, "reasoning"))?.takeIf { it.isNotEmpty() }
                ?.let { result += LLMProviderStreamPart.Reasoning(it, rawChunk) }
        }
        // Empty content, as in a role-only first chunk, adds no Text part.
        stringOrNull(delta, "content")?.takeIf { it.isNotEmpty() }?.let { result += LLMProviderStreamPart.Text(it, rawChunk) }
    }
    // A blank finish_reason counts as none.
    val finishReason = choice?.let { stringOrNull(it, "finish_reason") }?.takeIf { it.isNotBlank() }
    // usage is read from the root, beside choices, so a final chunk with an empty choices array
    // still reports it.
    val usage = usageOrNull(objectOrNull(root, "usage"), "prompt_tokens", "completion_tokens", "total_tokens")
    // Adds one Finished part when either is present, so parts come out in the order reasoning,
    // text, finish. Example: {"choices":[{"delta":{"content":"Hi"},"finish_reason":"stop"}]} gives
    // Text("Hi") then Finished("stop").
    if (finishReason != null || usage != null) {
        result += LLMProviderStreamPart.Finished(rawChunk, finishReason, stringOrNull(root, "model"), usage)
    }
    return result
}
