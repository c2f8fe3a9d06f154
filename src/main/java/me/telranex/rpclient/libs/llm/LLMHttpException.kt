package me.telranex.rpclient.libs.llm

import java.io.IOException

/**
 * A non-2xx answer; statusCode picks the error message (401, 403, 429, other).
 */
class LLMHttpException(val statusCode: Int, val body: String) : IOException("HTTP $statusCode: $body")

/**
 * The provider answered 2xx but sent no answer text.
 */
class LLMEmptyResponseException : IllegalStateException("The provider returned no text")
