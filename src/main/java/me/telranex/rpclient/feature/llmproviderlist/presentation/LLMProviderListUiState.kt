package me.telranex.rpclient.feature.llmproviderlist.presentation

import me.telranex.rpclient.feature.llmproviderlist.model.LLMProviderListItem

sealed class LLMProviderListUiState {
    data object None : LLMProviderListUiState()

    data class Normal(
        val providers: List<LLMProviderListItem>,
        val deleteDialog: LLMProviderDeleteDialogState? = null,
    ) : LLMProviderListUiState()

    data class Finished(val previous: LLMProviderListUiState) : LLMProviderListUiState()
}

/** The provider about to be deleted and how many characters are bound to it. */
data class LLMProviderDeleteDialogState(val providerId: Long, val characterCount: Int)
