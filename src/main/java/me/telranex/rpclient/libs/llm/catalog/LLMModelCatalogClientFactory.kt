/*
 * Builds one catalog client per protocol. Its request carries the custom headers, the "/models"
 * URL and the protocol's key header, and is paired with a parser that maps the listing JSON to
 * LLMModelInfo. Each parser returns null only when its expected array is missing, which the client
 * turns into an error.
 */
package me.telranex.rpclient.libs.llm.catalog

import com.google.gson.JsonObject
import me.telranex.rpclient.libs.llm.adapter.addCustomHeaders
import me.telranex.rpclient.libs.llm.adapter.arrayOrNull
import me.telranex.rpclient.libs.llm.adapter.stringOrNull
import me.telranex.rpclient.libs.llm.adapter.intOrNull
import me.telranex.rpclient.libs.llm.model.LLMProviderProtocol
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * OpenAI-compatible: GET {baseUrl}/models, data[].id. Gemini: GET {baseUrl}/models, models[].name
 * without "models/", only those that support generateContent.
 */
class LLMModelCatalogClientFactory(private val mOkHttpClient: OkHttpClient) {
    fun create(protocol: LLMProviderProtocol, baseUrl: String, apiKey: String, customHeadersJson: String): LLMModelCatalogClient {
        // Custom headers go on first, and the key header is set afterwards with header(), which
        // replaces a same-named custom value. Here the key header wins.
        val builder = Request.Builder().addCustomHeaders(customHeadersJson)
        val url = "${baseUrl.trimEnd('/')}/models"
        return when (protocol) {
            LLMProviderProtocol.OpenAICompatible -> LLMModelCatalogClient(
                mOkHttpClient,
                builder.url(url).header("Authorization", "Bearer $apiKey").build(),
                ::parseOpenAIModels,
            )
            // One large page instead of following nextPageToken.
            LLMProviderProtocol.Gemini -> LLMModelCatalogClient(
                mOkHttpClient,
                builder.url("$url?pageSize=1000").header("x-goog-api-key", apiKey).build(),
                ::parseGeminiModels,
            )
        }
    }
}

/**
 * Entries that are not objects or have a blank id are dropped, and a missing name falls back to
 * the id.
 */
private fun parseOpenAIModels(root: JsonObject): List<LLMModelInfo>? = arrayOrNull(root, "data")?.mapNotNull { element ->
    val model = element.takeIf { it.isJsonObject }?.asJsonObject ?: return@mapNotNull null
    val id = stringOrNull(model, "id")?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
    LLMModelInfo(id, stringOrNull(model, "name") ?: id, intOrNull(model, "context_length"))
}

private fun parseGeminiModels(root: JsonObject): List<LLMModelInfo>? = arrayOrNull(root, "models")?.mapNotNull { element ->
    val model = element.takeIf { it.isJsonObject }?.asJsonObject ?: return@mapNotNull null
    // A name like "models/abc" becomes the id "abc".
    val id = stringOrNull(model, "name")?.removePrefix("models/")?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
    // A missing methods array gives an empty list, so that model is filtered out.
    val methods = arrayOrNull(model, "supportedGenerationMethods")?.map { it.asString }.orEmpty()
    LLMModelInfo(id, stringOrNull(model, "displayName") ?: id, intOrNull(model, "inputTokenLimit"))
        .takeIf { "generateContent" in methods }
}
