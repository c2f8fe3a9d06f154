package me.telranex.rpclient.libs.room.model

/**
 * A request log row without its full JSON: previews are cut to the requested length.
 */
data class LLMRequestLogOverview(
    val id: Long,
    val createTime: Long,
    val providerName: String,
    val providerType: String,
    val protocol: String,
    val model: String,
    val isStreaming: Boolean,
    val requestPreview: String,
    val responsePreview: String,
    val requestLength: Int,
    val responseLength: Int,
)
