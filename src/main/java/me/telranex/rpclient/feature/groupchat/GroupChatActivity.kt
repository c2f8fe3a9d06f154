/*
 * Hosts the group chat screen: it draws GroupChatLayout from the view model's state and sends user
 * intents straight to GroupChatViewModel.emit. Lifecycle moments are fed in as intents too: Init
 * with the session id on create, Resume on every resume, and Back from the back dispatcher. It
 * closes itself once the state turns Finished.
 */
package me.telranex.rpclient.feature.groupchat

import android.os.Bundle

import androidx.activity.addCallback
import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState

import kotlinx.coroutines.flow.SharedFlow

import me.telranex.rpclient.feature.groupchat.presentation.GroupChatUiIntent
import me.telranex.rpclient.feature.groupchat.presentation.GroupChatUiState
import me.telranex.rpclient.feature.groupchat.ui.GroupChatLayout
import me.telranex.rpclient.libs.core.CoreActivityWithEvent
import me.telranex.rpclient.libs.core.ViewEventWrapper

/**
 * A group chat; the session id comes as text in [EXTRA_SESSION_ID].
 */
class GroupChatActivity : CoreActivityWithEvent() {
    private val mViewModel: GroupChatViewModel by viewModels()

    override val viewEventFlow: SharedFlow<ViewEventWrapper>
        get() = mViewModel.viewEventFlow

    @Composable
    override fun ViewContent() {
        val uiState = mViewModel.uiStateFlow.collectAsState()
        // Keyed on the state, the effect reruns on each new value and finishes the activity as
        // soon as Finished arrives.
        LaunchedEffect(uiState.value) {
            if (uiState.value is GroupChatUiState.Finished) {
                finish()
            }
        }
        GroupChatLayout(uiState.value, mViewModel::emit)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The raw extra, possibly null, is passed on. The view model ignores a repeated Init and
        // shows NotFound for a missing or non-numeric id.
        mViewModel.emit(GroupChatUiIntent.Init(intent.getStringExtra(EXTRA_SESSION_ID)))
        // Leaving through Back stops a running reply first, keeping what it streamed.
        onBackPressedDispatcher.addCallback(this) { mViewModel.emit(GroupChatUiIntent.Back) }
    }

    override fun onResume() {
        super.onResume()
        mViewModel.emit(GroupChatUiIntent.Resume)
    }

    companion object {
        const val EXTRA_SESSION_ID = "session_id"
    }
}
