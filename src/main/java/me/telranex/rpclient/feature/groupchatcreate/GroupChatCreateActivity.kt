/*
 * Hosts the group chat creation screen on top of GroupChatCreateViewModel. onCreate sends Init,
 * ViewContent collects the UI state, passes it to the layout and forwards every intent from it to
 * the view model, and the activity finishes once the state becomes Finished. One-off view events
 * come from the view model's event flow, exposed for the base activity.
 */
package me.telranex.rpclient.feature.groupchatcreate

import android.os.Bundle

import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState

import kotlinx.coroutines.flow.SharedFlow

import me.telranex.rpclient.feature.groupchatcreate.presentation.GroupChatCreateUiIntent
import me.telranex.rpclient.feature.groupchatcreate.presentation.GroupChatCreateUiState
import me.telranex.rpclient.feature.groupchatcreate.ui.GroupChatCreateLayout
import me.telranex.rpclient.libs.core.CoreActivityWithEvent
import me.telranex.rpclient.libs.core.ViewEventWrapper

class GroupChatCreateActivity : CoreActivityWithEvent() {
    private val mViewModel: GroupChatCreateViewModel by viewModels()

    override val viewEventFlow: SharedFlow<ViewEventWrapper>
        get() = mViewModel.viewEventFlow

    @Composable
    override fun ViewContent() {
        val uiState = mViewModel.uiStateFlow.collectAsState()
        // Keyed on the state value, so the check runs again on each new state, including the
        // Finished set by Back or after a created chat is started.
        LaunchedEffect(uiState.value) {
            if (uiState.value is GroupChatCreateUiState.Finished) {
                finish()
            }
        }
        GroupChatCreateLayout(
            uiState = uiState.value,
            onIntent = { mViewModel.emit(it) },
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sent on every creation, including after recreation; load() ignores it unless the state
        // is still Loading.
        mViewModel.emit(GroupChatCreateUiIntent.Init)
    }
}
