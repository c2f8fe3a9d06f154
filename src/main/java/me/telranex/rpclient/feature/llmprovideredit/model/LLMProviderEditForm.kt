package me.telranex.rpclient.feature.llmprovideredit.model

import me.telranex.rpclient.libs.llm.model.LLMProviderProtocol
import me.telranex.rpclient.libs.llm.model.LLMProviderType
import me.telranex.rpclient.libs.prompt.PromptPostProcessingMode

/**
 * The editor's fields. defaultApiUrl/defaultModelName/requestExtensionsJson are the provider's
 * baseUrl/model/requestBodyPatchJson; the token fields stay text until they are validated on save.
 * The stored API key is never put here: apiKeyInput holds only a new key.
 */
data class LLMProviderEditForm(
    val displayName: String,
    val providerType: LLMProviderType,
    val defaultApiUrl: String,
    val defaultModelName: String,
    val requestExtensionsJson: String,
    val protocol: LLMProviderProtocol = providerType.defaultProtocol(),
    val hasStoredCredential: Boolean = false,
    val credentialAction: LLMProviderEditCredentialAction = LLMProviderEditCredentialAction.Keep,
    val apiKeyInput: String = "",
    val customHeadersJson: String = "{}",
    val temperature: Float = 0.7f,
    val topP: Float = 1f,
    val maxTokens: String = "1024",
    val contextTokens: String = "8192",
    val tokenEstimateReservePercent: String = "15",
    val sendTemperature: Boolean = true,
    val sendTopP: Boolean = false,
    val promptPostProcessingMode: PromptPostProcessingMode = PromptPostProcessingMode.None,
)

/** What saving does with the stored API key. */
enum class LLMProviderEditCredentialAction { Keep, Replace, Clear }

fun LLMProviderType.defaultProtocol(): LLMProviderProtocol =
    if (this == LLMProviderType.Gemini) LLMProviderProtocol.Gemini else LLMProviderProtocol.OpenAICompatible

fun LLMProviderType.defaultBaseUrl(): String = when (this) {
    LLMProviderType.OpenAICompatible -> "https://api.openai.com/v1"
    LLMProviderType.OpenRouter -> "https://openrouter.ai/api/v1"
    LLMProviderType.Gemini -> "https://generativelanguage.googleapis.com/v1beta"
}
