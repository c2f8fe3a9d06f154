package me.telranex.rpclient.feature.requestlog.presentation

import me.telranex.rpclient.feature.requestlog.model.RequestLogItem

sealed class RequestLogUiState {
    data object None : RequestLogUiState()

    /**
     * items are newest first; hasMore stays true until a page comes back shorter than a full page.
     */
    data class Normal(
        val items: List<RequestLogItem> = emptyList(),
        val hasMore: Boolean = true,
        val loadingMore: Boolean = false,
        val showClearDialog: Boolean = false,
    ) : RequestLogUiState()

    data class Finished(val previous: RequestLogUiState) : RequestLogUiState()
}
