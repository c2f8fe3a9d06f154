package me.telranex.rpclient.libs.llm.catalog

import me.telranex.rpclient.libs.llm.model.LLMProviderProtocol

/**
 * Models for the provider editor, de-duplicated and sorted by id; empty when the provider lists none.
 */
class LLMModelCatalogRepository(private val mClientFactory: LLMModelCatalogClientFactory) {
    suspend fun queryModels(protocol: LLMProviderProtocol, baseUrl: String, apiKey: String, customHeadersJson: String): List<LLMModelInfo> =
        mClientFactory.create(protocol, baseUrl, apiKey, customHeadersJson).listModels().distinctBy { it.id }.sortedBy { it.id }
}
