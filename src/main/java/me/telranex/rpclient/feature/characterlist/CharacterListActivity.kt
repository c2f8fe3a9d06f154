/*
 * Hosts the character list screen. It forwards lifecycle calls and UI actions to
 * CharacterListViewModel as intents and draws whatever state the model publishes. Document pickers
 * are registered up front, launched when the model sends a view event, and their results are sent
 * back as intents. The activity closes itself once the state becomes Finished.
 */
package me.telranex.rpclient.feature.characterlist

import android.os.Bundle

import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState

import kotlinx.coroutines.flow.SharedFlow

import me.telranex.rpclient.feature.characterlist.presentation.CharacterListUiIntent
import me.telranex.rpclient.feature.characterlist.presentation.CharacterListUiState
import me.telranex.rpclient.feature.characterlist.presentation.CharacterListViewEvent
import me.telranex.rpclient.feature.characterlist.ui.CharacterListLayout
import me.telranex.rpclient.libs.core.CoreActivityWithEvent
import me.telranex.rpclient.libs.core.IViewEvent
import me.telranex.rpclient.libs.core.ViewEventWrapper

class CharacterListActivity : CoreActivityWithEvent() {
    private val mViewModel: CharacterListViewModel by viewModels()

    // The character being exported while the document picker is open.
    private var mExportCharacterId = 0L

    /**
     * Registered as a field, which the activity result API requires before the activity starts. An
     * empty pick still reaches the model, which ignores an empty list.
     */
    private val mCardImporter = registerForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { uris ->
        mViewModel.emit(CharacterListUiIntent.ImportCharacterCards(uris))
    }

    /**
     * A cancelled save yields a null uri and sends nothing. The id comes from mExportCharacterId,
     * set just before launch.
     */
    private val mJsonExporter = registerForActivityResult(ActivityResultContracts.CreateDocument("application/json")) { uri ->
        uri?.let { mViewModel.emit(CharacterListUiIntent.ExportCharacterJson(mExportCharacterId, it)) }
    }

    override val viewEventFlow: SharedFlow<ViewEventWrapper>
        get() = mViewModel.viewEventFlow

    @Composable
    override fun ViewContent() {
        val uiState = mViewModel.uiStateFlow.collectAsState()
        // Keyed on the state value, so it runs again for each new state and finishes once Finished
        // arrives.
        LaunchedEffect(uiState.value) {
            if (uiState.value is CharacterListUiState.Finished) {
                finish()
            }
        }
        CharacterListLayout(
            state = uiState.value,
            onIntent = { mViewModel.emit(it) },
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The model acts on Init only while its state is still None, so a recreated activity
        // sharing the same model does not reload.
        mViewModel.emit(CharacterListUiIntent.Init)
    }

    override fun onResume() {
        super.onResume()
        // The model reloads on Resume only once the list is in Normal state, which picks up
        // changes made in the editor.
        mViewModel.emit(CharacterListUiIntent.Resume)
    }

    override fun onViewEvent(event: IViewEvent) {
        when (event) {
            // Accepts PNG and JSON cards, several at once.
            CharacterListViewEvent.OpenCharacterCardImporter -> mCardImporter.launch(arrayOf("image/png", "application/json"))
            is CharacterListViewEvent.OpenCharacterCardJsonExporter -> {
                // Stored before launch because the result callback receives only the uri.
                mExportCharacterId = event.characterId
                mJsonExporter.launch(event.fileName)
            }
        }
    }
}
