package me.telranex.rpclient.feature.storycreate

import android.os.Bundle
import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import kotlinx.coroutines.flow.SharedFlow
import me.telranex.rpclient.feature.storycreate.presentation.StoryCreateUiIntent
import me.telranex.rpclient.feature.storycreate.presentation.StoryCreateUiState
import me.telranex.rpclient.feature.storycreate.ui.StoryCreateLayout
import me.telranex.rpclient.libs.core.CoreActivityWithEvent
import me.telranex.rpclient.libs.core.ViewEventWrapper

class StoryCreateActivity : CoreActivityWithEvent() {
    private val mViewModel: StoryCreateViewModel by viewModels()

    override val viewEventFlow: SharedFlow<ViewEventWrapper>
        get() = mViewModel.viewEventFlow

    @Composable
    override fun ViewContent() {
        val uiState = mViewModel.uiStateFlow.collectAsState()
        LaunchedEffect(uiState.value) {
            if (uiState.value is StoryCreateUiState.Finished) {
                finish()
            }
        }
        StoryCreateLayout(uiState.value) { mViewModel.emit(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewModel.emit(StoryCreateUiIntent.Init)
    }
}
