package me.telranex.rpclient.feature.tokenusage.presentation

import me.telranex.rpclient.libs.llm.model.LLMUsage

sealed class TokenUsageUiState {
    data object None : TokenUsageUiState()

    /** total sums byModel, the usage of the logged responses by model name. */
    data class Normal(
        val total: LLMUsage,
        val byModel: Map<String, LLMUsage>,
    ) : TokenUsageUiState()

    data class Finished(val previous: TokenUsageUiState) : TokenUsageUiState()
}
