package me.telranex.rpclient.feature.characteredit

import android.content.Intent
import android.os.Bundle

import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState

import kotlinx.coroutines.flow.SharedFlow

import me.telranex.rpclient.feature.characteredit.presentation.CharacterEditUiIntent
import me.telranex.rpclient.feature.characteredit.presentation.CharacterEditUiState
import me.telranex.rpclient.feature.characteredit.presentation.CharacterEditViewEvent
import me.telranex.rpclient.feature.characteredit.ui.CharacterEditLayout
import me.telranex.rpclient.feature.imagecrop.ImageCropActivity
import me.telranex.rpclient.libs.core.CoreActivityWithEvent
import me.telranex.rpclient.libs.core.IViewEvent
import me.telranex.rpclient.libs.core.ViewEventWrapper

/**
 * Edits the character EXTRA_CHARACTER_ID, or creates one when the extra is absent.
 */
class CharacterEditActivity : CoreActivityWithEvent() {
    private val mViewModel: CharacterEditViewModel by viewModels()

    private val mAvatarCropper = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val uuid = result.data?.getStringExtra(ImageCropActivity.EXTRA_FILE_UUID)
        if (result.resultCode == RESULT_OK && uuid != null) mViewModel.emit(CharacterEditUiIntent.AvatarCropped(uuid))
    }

    private val mAvatarPicker = registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        uri?.let { mAvatarCropper.launch(Intent(this, ImageCropActivity::class.java).setData(it)) }
    }

    override val viewEventFlow: SharedFlow<ViewEventWrapper>
        get() = mViewModel.viewEventFlow

    @Composable
    override fun ViewContent() {
        val uiState = mViewModel.uiStateFlow.collectAsState()
        LaunchedEffect(uiState.value) {
            if (uiState.value is CharacterEditUiState.Finished) {
                finish()
            }
        }
        CharacterEditLayout(uiState.value) { mViewModel.emit(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val characterId = if (intent.hasExtra(EXTRA_CHARACTER_ID)) intent.getLongExtra(EXTRA_CHARACTER_ID, 0) else null
        mViewModel.emit(CharacterEditUiIntent.Init(characterId))
    }

    // The world book list may have changed the books to choose from.
    override fun onResume() {
        super.onResume()
        mViewModel.emit(CharacterEditUiIntent.Resume)
    }

    override fun onViewEvent(event: IViewEvent) {
        if (event == CharacterEditViewEvent.OpenAvatarPicker) {
            mAvatarPicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
        }
    }

    companion object {
        const val EXTRA_CHARACTER_ID = "characterId"
    }
}
