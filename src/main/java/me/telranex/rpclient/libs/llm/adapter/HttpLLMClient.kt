/*
 * Turns a generation request into one HTTP call and a flow of stream events. stream resolves the
 * sampling options and asks the subclass's buildRequest for the call, which usually goes through
 * postJson to merge the provider's body patch and custom headers. A child coroutine then runs the
 * call on the IO dispatcher and feeds every response line through the subclass's parseLine. It
 * emits Connected, then text and reasoning deltas, then one Finished. On every outcome after
 * buildRequest, the raw request and response text go to the request log. addCustomHeaders is also
 * used by the model catalog.
 */
package me.telranex.rpclient.libs.llm.adapter

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.telranex.rpclient.libs.llm.LLMClient
import me.telranex.rpclient.libs.llm.LLMEmptyResponseException
import me.telranex.rpclient.libs.llm.LLMHttpException
import me.telranex.rpclient.libs.llm.model.LLMGenerationRequest
import me.telranex.rpclient.libs.llm.model.LLMStreamEvent
import me.telranex.rpclient.libs.llm.model.ResolvedLLMGenerationOptions
import me.telranex.rpclient.libs.room.entity.LLMProvider
import me.telranex.rpclient.libs.room.entity.LLMRequestLog
import me.telranex.rpclient.libs.room.repository.LLMRequestLogRepository
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The backslash stops Kotlin from reading this as a template. Any patch string equal to this value
 * is replaced with the request's routingSessionId by deepMerge.
 */
private const val ROUTING_SESSION_PLACEHOLDER = "\$rpclient.routing_session_id"

/**
 * Sends one request per collection, reads the answer line by line and writes it to the request log.
 * Subclasses build the protocol's request and parse its "data:" lines.
 */
internal abstract class HttpLLMClient(
    protected val mProvider: LLMProvider,
    private val mOkHttpClient: OkHttpClient,
    private val mRequestLogRepository: LLMRequestLogRepository,
) : LLMClient {
    /**
     * Called once per collection, inside the flow. A throw here fails the flow with nothing sent
     * and nothing logged, because the log write lives in the child's finally.
     */
    protected abstract fun buildRequest(request: LLMGenerationRequest, options: ResolvedLLMGenerationOptions): LLMHttpRequest

    /**
     * Receives every raw response line, including ones without "data:". For a non-streamed call it
     * receives one line made of "data:" plus the whole body. It may return an empty list.
     */
    protected abstract fun parseLine(line: String): List<LLMProviderStreamPart>

    /**
     * Trailing slashes are dropped so subclasses can append "/path" without doubling the slash.
     */
    protected val baseUrl: String get() = mProvider.baseUrl.trimEnd('/')

    override fun stream(request: LLMGenerationRequest): Flow<LLMStreamEvent> = channelFlow {
        // Temperature and top_p become null unless the provider's send flags are on, so subclasses
        // can leave them out. The request's maxTokens wins over the provider's.
        val options = ResolvedLLMGenerationOptions(
            temperature = mProvider.temperature.takeIf { mProvider.sendTemperature },
            maxTokens = request.maxTokens ?: mProvider.maxTokens,
            topP = mProvider.topP.takeIf { mProvider.sendTopP },
            stop = request.stop,
        )
        // A bad patch throws here, before anything is sent.
        val http = buildRequest(request, options)
        // The same Call is used by the reading child and by the awaitClose hook that cancels it.
        val call = mOkHttpClient.newCall(http.request)
        // Collects the error body, each streamed line, or the whole body, for the log written in
        // finally.
        val raw = StringBuilder()
        // The blocking read runs in a child; cancelling the collector cancels the call, which ends it.
        launch(Dispatchers.IO) {
            try {
                // use closes the response on every path, including throws from parsing or from
                // send.
                call.execute().use { response ->
                    if (!response.isSuccessful) {
                        // The error body is both logged and carried in the exception.
                        raw.append(response.body.string())
                        throw LLMHttpException(response.code, raw.toString())
                    }
                    // Sent only after a 2xx status, so a collector sees Connected before any
                    // delta.
                    send(LLMStreamEvent.Connected)
                    // A whole body is read as one "data:" line, so both paths share the parser.
                    val lines = if (request.stream) {
                        // The sequence is lazy: each line is read, logged and parsed before the
                        // next is fetched. readUtf8Line returns null at the end of the body, which
                        // ends the sequence.
                        generateSequence { response.body.source().readUtf8Line() }.onEach { raw.appendLine(it) }
                    } else {
                        sequenceOf("data:" + response.body.string().also { raw.append(it) })
                    }
                    // Successive Finished parts are merged: any field a later part lacks keeps the
                    // earlier value. Example: a chunk with finish_reason "stop", then a chunk with
                    // only usage, gives Finished("stop", usage) carrying the second chunk's
                    // rawChunk.
                    var finished: LLMStreamEvent.Finished? = null
                    var hasText = false
                    for (part in lines.flatMap(::parseLine)) when (part) {
                        is LLMProviderStreamPart.Text -> {
                            hasText = true
                            send(LLMStreamEvent.Delta(part.content, part.rawChunk))
                        }
                        is LLMProviderStreamPart.Reasoning -> send(LLMStreamEvent.ReasoningDelta(part.content, part.rawChunk, part.kind))
                        // Usage may come in a chunk after the finish reason, so Finished goes out at the end.
                        is LLMProviderStreamPart.Finished -> finished = LLMStreamEvent.Finished(
                            rawChunk = part.rawChunk,
                            finishReason = part.finishReason ?: finished?.finishReason,
                            model = part.model ?: finished?.model,
                            usage = part.usage ?: finished?.usage,
                        )
                    }
                    // Reasoning alone does not count. Such an answer fails after its reasoning
                    // deltas were already sent.
                    if (!hasText) throw LLMEmptyResponseException()
                    // A stream with no finish part still ends with an empty Finished.
                    send(finished ?: LLMStreamEvent.Finished())
                }
            } finally {
                // NonCancellable lets the log insert complete even when the collector has
                // cancelled, which is how a stream is stopped early.
                withContext(NonCancellable) {
                    mRequestLogRepository.addLog(
                        LLMRequestLog(
                            createTime = System.currentTimeMillis(),
                            providerName = mProvider.name,
                            providerType = mProvider.providerType.name,
                            protocol = mProvider.protocol.name,
                            model = mProvider.model,
                            isStreaming = request.stream,
                            requestJson = http.payloadJson,
                            responseJson = raw.toString().trimEnd(),
                        )
                    )
                }
            }
            // Reached only when the body was read without a throw, and closing the channel ends
            // the flow normally. A throw instead fails the child, and with it the flow.
            channel.close()
        }
        // Keeps the producer open until the channel closes or the collector leaves. It then
        // cancels the call, which unblocks a pending read.
        awaitClose { call.cancel() }
    }

    /**
     * Applies the provider's body patch to payload and builds the POST; auth adds the protocol's key header.
     */
    protected fun postJson(url: String, payload: JsonObject, request: LLMGenerationRequest, auth: Request.Builder.() -> Unit): LLMHttpRequest {
        // A blank patch counts as an empty object, so it changes nothing.
        val patch = try {
            JsonParser.parseString(mProvider.requestBodyPatchJson.ifBlank { "{}" })
        } catch (e: Exception) {
            // Any parse failure becomes a patch error before a request exists.
            throw LLMRequestBodyPatchException(e.message ?: "Invalid request body patch")
        }
        // Arrays and primitives parse fine but cannot be merged, so they are refused.
        if (!patch.isJsonObject) throw LLMRequestBodyPatchException("The request body patch must be a JSON object")
        // Runs after the subclass has filled payload, so patch keys override built fields.
        // Example: the patch {"max_tokens": 500} replaces the computed max_tokens.
        deepMerge(payload, patch.asJsonObject, ROUTING_SESSION_PLACEHOLDER, request.routingSessionId)
        // The same serialized text is sent as the body and stored as the log's request JSON.
        val json = payload.toString()
        // Custom headers are applied after auth, and header() replaces a same-named value. A
        // custom Authorization or key header therefore overrides the protocol's.
        val builder = Request.Builder().url(url).apply(auth).addCustomHeaders(mProvider.customHeadersJson)
        return LLMHttpRequest(builder.post(json.toRequestBody("application/json".toMediaType())).build(), json)
    }
}

/**
 * Adds every pair of a JSON object of headers; anything else adds nothing.
 */
internal fun Request.Builder.addCustomHeaders(json: String): Request.Builder = apply {
    // A primitive sends its text, so the number 5 becomes "5"; objects and arrays are sent as JSON
    // text. A blank or unparsable string yields null and adds no headers.
    parseStreamJsonObject(json)?.entrySet()?.forEach { (name, value) ->
        header(name, if (value.isJsonPrimitive) value.asString else value.toString())
    }
}
