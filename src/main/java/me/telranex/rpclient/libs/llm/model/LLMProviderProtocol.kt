package me.telranex.rpclient.libs.llm.model

/**
 * The wire format; stored by name in llm_providers.protocol.
 */
enum class LLMProviderProtocol { OpenAICompatible, Gemini }
