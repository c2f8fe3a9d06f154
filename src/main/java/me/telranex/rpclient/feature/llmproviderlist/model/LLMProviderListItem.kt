package me.telranex.rpclient.feature.llmproviderlist.model

import me.telranex.rpclient.libs.llm.model.LLMProviderType

/** One provider card of the list. */
data class LLMProviderListItem(
    val id: Long,
    val name: String,
    val providerType: LLMProviderType,
    val model: String,
    val baseUrl: String,
    val enabled: Boolean,
)
