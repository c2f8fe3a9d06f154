/*
 * Holds a built OkHttp request together with a JSON payload string.
 */
package me.telranex.rpclient.libs.llm.adapter

import okhttp3.Request

internal data class LLMHttpRequest(
    val request: Request,
    val payloadJson: String,
)
