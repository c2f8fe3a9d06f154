/*
 * Fetches one model list through OkHttp's asynchronous API. listModels suspends in await until the
 * callback fires, then reads the body, checks the status and hands the JSON object to the parser
 * the factory supplied.
 */
package me.telranex.rpclient.libs.llm.catalog

import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import me.telranex.rpclient.libs.llm.LLMHttpException
import me.telranex.rpclient.libs.llm.adapter.parseStreamJsonObject
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/**
 * One GET of a model list. Throws LLMHttpException on a non-2xx answer, JsonParseException when the
 * body is not the expected JSON; cancelling the caller cancels the call.
 */
class LLMModelCatalogClient internal constructor(
    private val mOkHttpClient: OkHttpClient,
    private val mRequest: Request,
    private val mParse: (JsonObject) -> List<LLMModelInfo>?,
) {
    /**
     * use closes the response after the body is read, whether parsing succeeds or throws.
     */
    suspend fun listModels(): List<LLMModelInfo> = mOkHttpClient.newCall(mRequest).await().use { response ->
        val body = response.body.string()
        // The body is read first so the HTTP error can carry it.
        if (!response.isSuccessful) throw LLMHttpException(response.code, body)
        // A non-object body, or a parser returning null because its array is missing, throws here.
        // An empty array gives an empty list.
        parseStreamJsonObject(body)?.let(mParse) ?: throw JsonParseException("Unexpected model list: $body")
    }
}

/**
 * Bridges enqueue's callback into a suspend call. Cancelling the coroutine cancels the HTTP call.
 */
private suspend fun Call.await(): Response = suspendCancellableCoroutine { continuation ->
    continuation.invokeOnCancellation { cancel() }
    enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException) = continuation.resumeWithException(e)

        // If the coroutine is already cancelled when the response arrives, the lambda closes the
        // response so its connection is released.
        override fun onResponse(call: Call, response: Response) = continuation.resume(response) { _, value, _ -> value.close() }
    })
}
