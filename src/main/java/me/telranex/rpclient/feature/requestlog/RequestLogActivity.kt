package me.telranex.rpclient.feature.requestlog

import android.os.Bundle
import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import kotlinx.coroutines.flow.SharedFlow
import me.telranex.rpclient.feature.jsonviewer.JsonViewerActivity
import me.telranex.rpclient.feature.requestlog.presentation.RequestLogUiIntent
import me.telranex.rpclient.feature.requestlog.presentation.RequestLogUiState
import me.telranex.rpclient.feature.requestlog.presentation.RequestLogViewEvent
import me.telranex.rpclient.feature.requestlog.ui.RequestLogLayout
import me.telranex.rpclient.libs.core.CoreActivityWithEvent
import me.telranex.rpclient.libs.core.IViewEvent
import me.telranex.rpclient.libs.core.ViewEventWrapper
import me.telranex.rpclient.libs.utils.copyToClipboard

class RequestLogActivity : CoreActivityWithEvent() {
    private val mViewModel: RequestLogViewModel by viewModels()

    override val viewEventFlow: SharedFlow<ViewEventWrapper>
        get() = mViewModel.viewEventFlow

    @Composable
    override fun ViewContent() {
        val uiState = mViewModel.uiStateFlow.collectAsState()
        LaunchedEffect(uiState.value) {
            if (uiState.value is RequestLogUiState.Finished) {
                finish()
            }
        }
        RequestLogLayout(uiState.value, mViewModel::emit)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewModel.emit(RequestLogUiIntent.Init)
    }

    override fun onViewEvent(event: IViewEvent) {
        when (event) {
            is RequestLogViewEvent.OpenJson -> startActivity(JsonViewerActivity.intent(this, event.title, event.json))
            is RequestLogViewEvent.CopyText -> copyToClipboard(event.text)
        }
    }
}
