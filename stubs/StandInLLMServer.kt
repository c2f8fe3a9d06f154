// A stand-in of an LLM service, for tests and local runs only: it speaks the two wire formats the app
// uses (OpenAI-compatible chat completions and Gemini generateContent) on 127.0.0.1. Its reply is
// computed from the request: "Echo: " + the last user message, one token per word.
package me.telranex.rpclient.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.Executors

class StandInLLMServer(port: Int = 0) {
    private val mServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    val port: Int get() = mServer.address.port

    fun start() = apply {
        mServer.executor = Executors.newCachedThreadPool()
        mServer.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                runCatching { send(exchange, 400, error(e.toString())) }
            } finally {
                exchange.close()
            }
        }
        mServer.start()
    }

    fun stop() = mServer.stop(0)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val gemini = exchange.requestHeaders.containsKey("x-goog-api-key")
        val key = if (gemini) exchange.requestHeaders.getFirst("x-goog-api-key")
        else exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer")?.trim()
        // Any non-blank key is accepted, unlike the real services, which reject keys they did not
        // issue; a Gemini key passed as a key query parameter, which Gemini also accepts, is not
        // read here and gets 401.
        if (key.isNullOrBlank()) return send(exchange, 401, error("Missing API key"))
        when {
            exchange.requestMethod == "GET" && path.endsWith("/models") -> send(exchange, 200, if (gemini) geminiModels() else openAIModels())
            exchange.requestMethod != "POST" -> send(exchange, 404, error("Not found: $path"))
            path.endsWith("/chat/completions") -> openAIChat(exchange, JsonParser.parseReader(exchange.requestBody.reader()).asJsonObject)
            path.contains(":generateContent") || path.contains(":streamGenerateContent") ->
                geminiChat(exchange, path.substringAfterLast("/models/").substringBefore(':'), path.contains(":stream"),
                    JsonParser.parseReader(exchange.requestBody.reader()).asJsonObject)
            else -> send(exchange, 404, error("Not found: $path"))
        }
    }

    /** The reply words, cut to the token limit, and whether the limit cut them. */
    private fun reply(lastUser: String, maxTokens: Int?): Pair<List<String>, Boolean> {
        val words = "Echo: $lastUser".split(Regex("\\s+")).filter { it.isNotEmpty() }
        val limit = maxTokens ?: words.size
        return words.take(limit) to (words.size > limit)
    }

    private fun words(text: String) = text.split(Regex("\\s+")).count { it.isNotEmpty() }

    private fun openAIChat(exchange: HttpExchange, body: JsonObject) {
        val messages = body.getAsJsonArray("messages").map { it.asJsonObject }
        val lastUser = messages.lastOrNull { it.get("role").asString == "user" }?.get("content")?.asString.orEmpty()
        val (reply, cut) = reply(lastUser, body.get("max_tokens")?.asInt)
        val model = body.get("model")?.asString ?: "stand-in-chat"
        val finish = if (cut) "length" else "stop"
        // Prompt tokens are counted as whitespace-separated words over the message contents, not
        // with a model tokenizer as the real services do.
        val promptTokens = messages.sumOf { words(it.get("content")?.asString.orEmpty()) }
        val usage = JsonObject().apply {
            addProperty("prompt_tokens", promptTokens)
            addProperty("completion_tokens", reply.size)
            addProperty("total_tokens", promptTokens + reply.size)
        }
        // A "reasoning" request field (as OpenRouter takes) asks for reasoning before the answer.
        val reasoning = if (body.has("reasoning")) "The user wrote ${words(lastUser)} words." else null
        if (body.get("stream")?.asBoolean != true) {
            val message = JsonObject().apply {
                addProperty("role", "assistant")
                addProperty("content", reply.joinToString(" "))
                reasoning?.let { addProperty("reasoning", it) }
            }
            val choice = JsonObject().apply { addProperty("index", 0); add("message", message); addProperty("finish_reason", finish) }
            return send(exchange, 200, openAIChunk(model, choice).apply { add("usage", usage) })
        }
        val chunks = mutableListOf<JsonObject>()
        reasoning?.let { chunks += openAIChunk(model, delta("reasoning", it, null)) }
        reply.forEachIndexed { i, word -> chunks += openAIChunk(model, delta("content", if (i == 0) word else " $word", null)) }
        chunks += openAIChunk(model, delta(null, null, finish))
        // This usage chunk is always sent, while OpenAI's own API streams usage only when
        // stream_options.include_usage is set.
        chunks += JsonObject().apply { addProperty("model", model); add("choices", JsonArray()); add("usage", usage) }
        stream(exchange, chunks.map { it.toString() } + "[DONE]")
    }

    private fun delta(key: String?, value: String?, finish: String?) = JsonObject().apply {
        addProperty("index", 0)
        add("delta", JsonObject().apply { key?.let { addProperty(it, value) } })
        finish?.let { addProperty("finish_reason", it) }
    }

    private fun openAIChunk(model: String, choice: JsonObject) = JsonObject().apply {
        addProperty("id", "chatcmpl-stand-in")
        addProperty("model", model)
        add("choices", JsonArray().apply { add(choice) })
    }

    private fun geminiChat(exchange: HttpExchange, model: String, streaming: Boolean, body: JsonObject) {
        val contents = body.getAsJsonArray("contents").map { it.asJsonObject }
        fun text(content: JsonObject?) = content?.getAsJsonArray("parts")?.joinToString("") { it.asJsonObject.get("text")?.asString.orEmpty() }.orEmpty()
        val lastUser = text(contents.lastOrNull { it.get("role")?.asString == "user" })
        val config = body.getAsJsonObject("generationConfig")
        val (reply, cut) = reply(lastUser, config?.get("maxOutputTokens")?.asInt)
        val thoughts = config?.getAsJsonObject("thinkingConfig")?.get("includeThoughts")?.asBoolean == true
        val promptTokens = contents.sumOf { words(text(it)) } + words(text(body.getAsJsonObject("systemInstruction")))
        val parts = mutableListOf<JsonObject>()
        if (thoughts) parts += part("The user wrote ${words(lastUser)} words.", true)
        reply.forEachIndexed { i, word -> parts += part(if (i == 0) word else " $word", false) }
        val usage = JsonObject().apply {
            addProperty("promptTokenCount", promptTokens)
            addProperty("candidatesTokenCount", reply.size)
            addProperty("totalTokenCount", promptTokens + reply.size)
        }
        val finish = if (cut) "MAX_TOKENS" else "STOP"
        if (!streaming) return send(exchange, 200, geminiChunk(model, parts, finish, usage))
        // Streaming always uses server-sent events, while Gemini's streamGenerateContent returns a
        // JSON array unless alt=sse is given.
        stream(exchange, parts.mapIndexed { i, p ->
            if (i == parts.lastIndex) geminiChunk(model, listOf(p), finish, usage) else geminiChunk(model, listOf(p), null, null)
        }.map { it.toString() })
    }

    private fun part(text: String, thought: Boolean) = JsonObject().apply {
        addProperty("text", text)
        if (thought) addProperty("thought", true)
    }

    private fun geminiChunk(model: String, parts: List<JsonObject>, finish: String?, usage: JsonObject?) = JsonObject().apply {
        val content = JsonObject().apply { addProperty("role", "model"); add("parts", JsonArray().apply { parts.forEach(::add) }) }
        add("candidates", JsonArray().apply {
            add(JsonObject().apply { add("content", content); finish?.let { addProperty("finishReason", it) } })
        })
        usage?.let { add("usageMetadata", it) }
        addProperty("modelVersion", model)
    }

    private fun openAIModels() = JsonObject().apply {
        addProperty("object", "list")
        add("data", JsonArray().apply {
            listOf("stand-in-chat", "stand-in-mini").forEach { add(JsonObject().apply { addProperty("id", it); addProperty("object", "model") }) }
        })
    }

    private fun geminiModels() = JsonObject().apply {
        add("models", JsonArray().apply {
            listOf("stand-in-gemini" to "generateContent", "stand-in-embedding" to "embedContent").forEach { (name, method) ->
                add(JsonObject().apply {
                    addProperty("name", "models/$name")
                    add("supportedGenerationMethods", JsonArray().apply { add(method) })
                })
            }
        })
    }

    private fun error(message: String) = JsonObject().apply { add("error", JsonObject().apply { addProperty("message", message) }) }

    private fun send(exchange: HttpExchange, status: Int, body: JsonObject) {
        val bytes = body.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    /** Server-sent events: one "data:" line per chunk, each flushed on its own. */
    private fun stream(exchange: HttpExchange, chunks: List<String>) {
        exchange.responseHeaders.add("Content-Type", "text/event-stream")
        exchange.sendResponseHeaders(200, 0)
        for (chunk in chunks) {
            exchange.responseBody.write("data: $chunk\n\n".toByteArray())
            exchange.responseBody.flush()
        }
    }
}

/** Starts the stand-in on 127.0.0.1 at the port given as the first argument. */
fun main(args: Array<String>) {
    val server = StandInLLMServer(args.firstOrNull()?.toInt() ?: 8080).start()
    println("Stand-in LLM server on http://127.0.0.1:${server.port} (OpenAI-compatible base /v1, Gemini base /v1beta)")
}
