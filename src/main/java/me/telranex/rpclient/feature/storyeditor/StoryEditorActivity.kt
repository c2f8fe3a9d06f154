/*
 * Hosts the story editor screen: it draws the layout from the view model's state and document
 * flows, and sends each layout callback back as an intent. Once the state becomes Finished, the
 * activity finishes itself. Export and import go through the system document pickers: the view
 * model emits CreateDocument or OpenDocument, onViewEvent launches the matching picker, and a
 * chosen URI returns to the view model as ExportTo or ImportFrom.
 */
package me.telranex.rpclient.feature.storyeditor

import android.net.Uri
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import kotlinx.coroutines.flow.SharedFlow
import me.telranex.rpclient.feature.storyeditor.model.StoryExportType
import me.telranex.rpclient.feature.storyeditor.presentation.StoryEditorUiIntent
import me.telranex.rpclient.feature.storyeditor.presentation.StoryEditorUiState
import me.telranex.rpclient.feature.storyeditor.presentation.StoryEditorViewEvent
import me.telranex.rpclient.feature.storyeditor.ui.StoryEditorLayout
import me.telranex.rpclient.libs.core.CoreActivityWithEvent
import me.telranex.rpclient.libs.core.IViewEvent
import me.telranex.rpclient.libs.core.ViewEventWrapper
import me.telranex.rpclient.libs.story.StoryImportType

/**
 * Opens the story whose id (Long) is in EXTRA_STORY_ID; the document pickers serve export and import.
 */
class StoryEditorActivity : CoreActivityWithEvent() {
    private val mViewModel: StoryEditorViewModel by viewModels()

    /**
     * One create-document launcher per export type, registered while the activity is constructed,
     * which the Activity Result API requires before the activity starts. A cancelled picker yields
     * a null URI and sends nothing.
     */
    private val mExportLaunchers: Map<StoryExportType, ActivityResultLauncher<String>> = StoryExportType.entries.associateWith { type ->
        registerForActivityResult(ActivityResultContracts.CreateDocument(type.mimeType)) { uri: Uri? ->
            uri?.let { mViewModel.emit(StoryEditorUiIntent.ExportTo(it)) }
        }
    }

    private val mImportLauncher = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri: Uri? ->
        uri?.let { mViewModel.emit(StoryEditorUiIntent.ImportFrom(it)) }
    }

    override val viewEventFlow: SharedFlow<ViewEventWrapper>
        get() = mViewModel.viewEventFlow

    @Composable
    override fun ViewContent() {
        val uiState = mViewModel.uiStateFlow.collectAsState()
        val document = mViewModel.documentFlow.collectAsState()
        // Keyed on the state value, so the check reruns for every new state; Discard and a
        // successful Back both reach Finished.
        LaunchedEffect(uiState.value) {
            if (uiState.value is StoryEditorUiState.Finished) {
                finish()
            }
        }
        StoryEditorLayout(uiState.value, document.value) { mViewModel.emit(it) }
    }

    override fun onViewEvent(event: IViewEvent) {
        when (event) {
            is StoryEditorViewEvent.CreateDocument -> mExportLaunchers.getValue(event.type).launch(event.fileName)
            is StoryEditorViewEvent.OpenDocument -> mImportLauncher.launch(
                when (event.type) {
                    // Text import accepts any text type, while archive import accepts JSON or
                    // generic binary files.
                    StoryImportType.Text -> arrayOf("text/*")
                    StoryImportType.Archive -> arrayOf("application/json", "application/octet-stream")
                },
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs again on every recreation, but the view model loads only on the first Init. A
        // missing extra yields id 0.
        mViewModel.emit(StoryEditorUiIntent.Init(intent.getLongExtra(EXTRA_STORY_ID, 0L)))
    }

    companion object {
        const val EXTRA_STORY_ID = "storyId"
    }
}
