/*
 * Connects the main screen to its view model. State is collected and drawn by MainLayout, onCreate
 * and onResume send Init and Resume, and two view events open system pickers. Each picker's result
 * comes back through an activity-result callback registered up front and is emitted as an intent.
 * A cancelled pick gives a null Uri and sends nothing.
 */
package me.telranex.rpclient.feature.main

import android.os.Bundle
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import kotlinx.coroutines.flow.SharedFlow
import me.telranex.rpclient.feature.main.presentation.MainUiIntent
import me.telranex.rpclient.feature.main.presentation.MainViewEvent
import me.telranex.rpclient.feature.main.ui.MainLayout
import me.telranex.rpclient.libs.core.CoreActivityWithEvent
import me.telranex.rpclient.libs.core.IViewEvent
import me.telranex.rpclient.libs.core.ViewEventWrapper

/**
 * The launcher screen. The two system pickers it opens hand their Uri back as intents.
 */
class MainActivity : CoreActivityWithEvent() {
    private val mViewModel: MainViewModel by viewModels()

    /**
     * Both launchers are registered in property initializers, so registration happens while the
     * activity is constructed, before it starts, as the Activity Result API requires.
     */
    private val mChatFilePicker = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let { mViewModel.emit(MainUiIntent.ChatFileSelected(it)) }
    }
    private val mAvatarPicker = registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        uri?.let { mViewModel.emit(MainUiIntent.UserAvatarPicked(it)) }
    }

    override val viewEventFlow: SharedFlow<ViewEventWrapper>
        get() = mViewModel.viewEventFlow

    @Composable
    override fun ViewContent() {
        val uiState = mViewModel.uiStateFlow.collectAsState()
        MainLayout(uiState.value, mViewModel::emit)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewModel.emit(MainUiIntent.Init)
    }

    override fun onResume() {
        super.onResume()
        mViewModel.emit(MainUiIntent.Resume)
    }

    override fun onViewEvent(event: IViewEvent) {
        when (event) {
            // The final wildcard lets any document type be picked, not only JSON or plain text.
            MainViewEvent.OpenChatImporter -> mChatFilePicker.launch(arrayOf("application/json", "text/plain", "*/*"))
            MainViewEvent.OpenUserAvatarPicker ->
                mAvatarPicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
        }
    }
}
