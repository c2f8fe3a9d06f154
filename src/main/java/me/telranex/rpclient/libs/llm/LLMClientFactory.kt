/*
 * Maps an LLM provider to the client for its wire protocol, giving each client the shared
 * OkHttpClient and request log repository. Each call builds a new client bound to that provider.
 */
package me.telranex.rpclient.libs.llm

import me.telranex.rpclient.libs.llm.adapter.GeminiLLMClient
import me.telranex.rpclient.libs.llm.adapter.OpenAICompatibleLLMClient
import me.telranex.rpclient.libs.llm.model.LLMProviderProtocol
import me.telranex.rpclient.libs.room.entity.LLMProvider
import me.telranex.rpclient.libs.room.repository.LLMRequestLogRepository
import okhttp3.OkHttpClient

/**
 * Picks the client by the provider's protocol; every client logs its calls.
 */
class LLMClientFactory(
    private val mOkHttpClient: OkHttpClient,
    private val mRequestLogRepository: LLMRequestLogRepository,
) {
    /**
     * The when covers every protocol value with no else branch, so adding a protocol fails to
     * compile until it gets a client here.
     */
    fun create(provider: LLMProvider): LLMClient = when (provider.protocol) {
        LLMProviderProtocol.OpenAICompatible -> OpenAICompatibleLLMClient(provider, mOkHttpClient, mRequestLogRepository)
        LLMProviderProtocol.Gemini -> GeminiLLMClient(provider, mOkHttpClient, mRequestLogRepository)
    }
}
