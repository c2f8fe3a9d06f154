/*
 * Holds one provider's display fields and records only whether an API key exists.
 */
package me.telranex.rpclient.feature.main.model

data class MainProviderItem(
    val id: Long,
    val displayName: String,
    val baseUrl: String,
    val selectedModel: String,
    val hasApiKey: Boolean,
)
