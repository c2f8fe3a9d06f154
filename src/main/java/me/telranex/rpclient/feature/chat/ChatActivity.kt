/*
 * Hosts the chat screen. It passes the session id and lifecycle calls to ChatViewModel, draws
 * ChatLayout from its state, and closes itself once that state turns Finished. Export goes through
 * the system create-document picker: it is started when the view model emits OpenChatExporter, and
 * the chosen file comes back as an ExportChat intent.
 */
package me.telranex.rpclient.feature.chat

import android.os.Bundle

import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState

import kotlinx.coroutines.flow.SharedFlow

import me.telranex.rpclient.feature.chat.presentation.ChatUiIntent
import me.telranex.rpclient.feature.chat.presentation.ChatUiState
import me.telranex.rpclient.feature.chat.presentation.ChatViewEvent
import me.telranex.rpclient.feature.chat.ui.ChatLayout
import me.telranex.rpclient.libs.core.CoreActivityWithEvent
import me.telranex.rpclient.libs.core.IViewEvent
import me.telranex.rpclient.libs.core.ViewEventWrapper

/**
 * A 1:1 chat; the session id comes as text in [EXTRA_SESSION_ID].
 */
class ChatActivity : CoreActivityWithEvent() {
    private val mViewModel: ChatViewModel by viewModels()

    /**
     * Cancelling the picker gives a null uri, and then nothing is sent.
     */
    private val mExportLauncher = registerForActivityResult(ActivityResultContracts.CreateDocument("application/json")) { uri ->
        uri?.let { mViewModel.emit(ChatUiIntent.ExportChat(it)) }
    }

    override val viewEventFlow: SharedFlow<ViewEventWrapper>
        get() = mViewModel.viewEventFlow

    @Composable
    override fun ViewContent() {
        val uiState = mViewModel.uiStateFlow.collectAsState()
        // Keyed on the state, so the check runs again for every new state value.
        LaunchedEffect(uiState.value) {
            if (uiState.value is ChatUiState.Finished) {
                finish()
            }
        }
        ChatLayout(uiState.value, mViewModel::emit)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The extra is read as a string and may be null; the view model parses and checks it.
        mViewModel.emit(ChatUiIntent.Init(intent.getStringExtra(EXTRA_SESSION_ID)))
    }

    override fun onResume() {
        super.onResume()
        mViewModel.emit(ChatUiIntent.Resume)
    }

    override fun onViewEvent(event: IViewEvent) {
        // No other view event is handled here. The file name becomes the picker's suggested name.
        if (event is ChatViewEvent.OpenChatExporter) mExportLauncher.launch(event.fileName)
    }

    companion object {
        const val EXTRA_SESSION_ID = "session_id"
    }
}
