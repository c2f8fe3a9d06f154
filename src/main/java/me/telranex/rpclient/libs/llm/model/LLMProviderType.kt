package me.telranex.rpclient.libs.llm.model

/**
 * Stored by name in llm_providers.providerType, so names must stay stable.
 */
enum class LLMProviderType { OpenAICompatible, OpenRouter, Gemini }
