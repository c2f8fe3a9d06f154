/*
 * Shows the chat-creation screen. It draws ChatCreateLayout from the view model's UI state and
 * sends each intent from the layout back to the view model. The activity closes once the state
 * becomes Finished, and the base class receives view events from the view model's flow.
 */
package me.telranex.rpclient.feature.chatcreate

import android.os.Bundle

import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState

import kotlinx.coroutines.flow.SharedFlow

import me.telranex.rpclient.feature.chatcreate.presentation.ChatCreateUiIntent
import me.telranex.rpclient.feature.chatcreate.presentation.ChatCreateUiState
import me.telranex.rpclient.feature.chatcreate.ui.ChatCreateLayout
import me.telranex.rpclient.libs.core.CoreActivityWithEvent
import me.telranex.rpclient.libs.core.ViewEventWrapper

class ChatCreateActivity : CoreActivityWithEvent() {
    private val mViewModel: ChatCreateViewModel by viewModels()

    override val viewEventFlow: SharedFlow<ViewEventWrapper>
        get() = mViewModel.viewEventFlow

    @Composable
    override fun ViewContent() {
        val uiState = mViewModel.uiStateFlow.collectAsState()
        // Keyed on the state value, the effect reruns on each new state, so the screen finishes
        // only after Finished arrives.
        LaunchedEffect(uiState.value) {
            if (uiState.value is ChatCreateUiState.Finished) {
                finish()
            }
        }
        ChatCreateLayout(
            uiState = uiState.value,
            onIntent = { mViewModel.emit(this) },
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewModel.emit(ChatCreateUiIntent.Init)
    }
}
