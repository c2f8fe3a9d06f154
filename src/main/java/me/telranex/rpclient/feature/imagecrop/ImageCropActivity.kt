/*
 * Hosts the crop screen. onCreate hands the intent's image uri to the view model, and the layout
 * draws its state and sends intents back. The activity ends either when the state becomes Finished
 * or on a FinishWithResult event, which first sets RESULT_OK with the saved file's uuid.
 */
package me.telranex.rpclient.feature.imagecrop

import android.content.Intent
import android.os.Bundle

import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState

import kotlinx.coroutines.flow.SharedFlow

import me.telranex.rpclient.feature.imagecrop.presentation.ImageCropUiIntent
import me.telranex.rpclient.feature.imagecrop.presentation.ImageCropUiState
import me.telranex.rpclient.feature.imagecrop.presentation.ImageCropViewEvent
import me.telranex.rpclient.feature.imagecrop.ui.ImageCropLayout
import me.telranex.rpclient.libs.core.CoreActivityWithEvent
import me.telranex.rpclient.libs.core.IViewEvent
import me.telranex.rpclient.libs.core.ViewEventWrapper

/**
 * Crops the image at intent.data; on save the result holds the new file's uuid in EXTRA_FILE_UUID.
 */
class ImageCropActivity : CoreActivityWithEvent() {
    private val mViewModel: ImageCropViewModel by viewModels()

    override val viewEventFlow: SharedFlow<ViewEventWrapper>
        get() = mViewModel.viewEventFlow

    @Composable
    override fun ViewContent() {
        val uiState = mViewModel.uiStateFlow.collectAsState()
        // Keyed on the state, so the check reruns on each new state and finish runs once Finished
        // arrives, as after Cancel.
        LaunchedEffect(uiState.value) {
            if (uiState.value is ImageCropUiState.Finished) {
                finish()
            }
        }
        ImageCropLayout(uiState.value) { mViewModel.emit(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a uri the activity finishes at once. With one, Init is sent on every creation,
        // and the view model acts on it only while its state is None.
        intent.data?.let { mViewModel.emit(ImageCropUiIntent.Init(it)) } ?: finish()
    }

    override fun onViewEvent(event: IViewEvent) {
        if (event is ImageCropViewEvent.FinishWithResult) {
            setResult(RESULT_OK, Intent().putExtra(EXTRA_FILE_UUID, event.fileUuid))
            finish()
        }
    }

    companion object {
        const val EXTRA_FILE_UUID = "fileUuid"
    }
}
