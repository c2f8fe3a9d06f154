/*
 * Hosts the provider list screen. It sends lifecycle callbacks and user actions to the view model
 * as intents, and it draws whatever state it collects. It closes itself as soon as that state
 * becomes Finished.
 */
package me.telranex.rpclient.feature.llmproviderlist

import android.os.Bundle

import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState

import kotlinx.coroutines.flow.SharedFlow

import me.telranex.rpclient.feature.llmproviderlist.presentation.LLMProviderListUiIntent
import me.telranex.rpclient.feature.llmproviderlist.presentation.LLMProviderListUiState
import me.telranex.rpclient.feature.llmproviderlist.ui.LLMProviderListLayout
import me.telranex.rpclient.libs.core.CoreActivityWithEvent
import me.telranex.rpclient.libs.core.ViewEventWrapper

class LLMProviderListActivity : CoreActivityWithEvent() {
    private val mViewModel: LLMProviderListViewModel by viewModels()

    override val viewEventFlow: SharedFlow<ViewEventWrapper>
        get() = mViewModel.viewEventFlow

    @Composable
    override fun ViewContent() {
        val uiState = mViewModel.uiStateFlow.collectAsState()
        // The effect is keyed on the state, so the check runs again for each new state. A Back
        // intent turns the state into Finished, which ends the activity here.
        LaunchedEffect(uiState.value) {
            if (uiState.value is LLMProviderListUiState.Finished) {
                finish()
            }
        }
        LLMProviderListLayout(
            state = uiState.value,
            emit = { mViewModel.emit(it) },
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Init starts the first load. Resume is ignored until that load has produced a Normal
        // state.
        mViewModel.emit(LLMProviderListUiIntent.Init)
    }

    // The editor may have changed or deleted providers.
    override fun onResume() {
        super.onResume()
        mViewModel.emit(LLMProviderListUiIntent.Resume)
    }
}
