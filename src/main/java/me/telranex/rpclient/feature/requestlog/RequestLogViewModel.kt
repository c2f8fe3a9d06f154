package me.telranex.rpclient.feature.requestlog

import android.content.Context
import kotlinx.coroutines.Dispatchers
import me.telranex.rpclient.R
import me.telranex.rpclient.feature.requestlog.presentation.RequestLogUiIntent
import me.telranex.rpclient.feature.requestlog.presentation.RequestLogUiState
import me.telranex.rpclient.feature.requestlog.presentation.RequestLogViewEvent
import me.telranex.rpclient.libs.core.AsyncTask
import me.telranex.rpclient.libs.core.CoreViewModel
import me.telranex.rpclient.libs.room.repository.LLMRequestLogRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class RequestLogViewModel :
    CoreViewModel<RequestLogUiState, RequestLogUiIntent>(RequestLogUiState.None), KoinComponent {
    private val mContext: Context by inject()
    private val mRepository: LLMRequestLogRepository by inject()

    override fun handleIntent(intent: RequestLogUiIntent) {
        val state = uiStateFlow.value
        when (intent) {
            RequestLogUiIntent.Init -> if (state is RequestLogUiState.None) loadPage(RequestLogUiState.Normal())
            RequestLogUiIntent.Back -> setup(RequestLogUiState.Finished(state))
            RequestLogUiIntent.LoadMore ->
                if (state is RequestLogUiState.Normal && state.hasMore && !state.loadingMore) loadPage(state)
            is RequestLogUiIntent.OpenJson -> withJson(intent.id, intent.isResponse) { json ->
                val title = mContext.getString(if (intent.isResponse) R.string.response_json else R.string.request_json)
                RequestLogViewEvent.OpenJson("$title #${intent.id}", json)
            }
            is RequestLogUiIntent.CopyJson -> withJson(intent.id, intent.isResponse) { RequestLogViewEvent.CopyText(it) }
            RequestLogUiIntent.ClearLogsClick, RequestLogUiIntent.DismissDialog ->
                if (state is RequestLogUiState.Normal) {
                    setup(state.copy(showClearDialog = intent == RequestLogUiIntent.ClearLogsClick))
                }
            RequestLogUiIntent.ConfirmClearLogs -> launch(AsyncTask(Dispatchers.IO, state) {
                mRepository.clearLogs()
                setup(RequestLogUiState.Normal(hasMore = false))
            })
        }
    }

    // The next page starts after the rows already shown, so the offset is the count loaded so far.
    private fun loadPage(state: RequestLogUiState.Normal) {
        setup(state.copy(loadingMore = true))
        launch(AsyncTask(Dispatchers.IO, state) {
            val page = mRepository.getLogOverviews(PAGE_SIZE, state.items.size, PREVIEW_LENGTH)
            setup(state.copy(items = state.items + page, hasMore = page.size == PAGE_SIZE, loadingMore = false))
        })
    }

    // A log cleared meanwhile has no JSON left: nothing is sent then.
    private fun withJson(id: Long, isResponse: Boolean, event: (String) -> RequestLogViewEvent) {
        launch(AsyncTask(Dispatchers.IO, uiStateFlow.value) {
            val json = if (isResponse) mRepository.getResponseJson(id) else mRepository.getRequestJson(id)
            if (json != null) tryEmit(event(json))
        })
    }

    private companion object {
        const val PAGE_SIZE = 20
        const val PREVIEW_LENGTH = 300
    }
}
