/*
 * Hosts the world book editor. It reads an optional book id from the launching intent and sends
 * Init on create and Resume on each resume. It renders WorldBookEditLayout from the collected
 * state, passes the layout's intents back through emit, and finishes as soon as the state becomes
 * Finished. View events such as toasts and activity starts reach the base class through
 * viewEventFlow.
 */
package me.telranex.rpclient.feature.worldbookedit

import android.os.Bundle
import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import kotlinx.coroutines.flow.SharedFlow
import me.telranex.rpclient.feature.worldbookedit.presentation.WorldBookEditUiIntent
import me.telranex.rpclient.feature.worldbookedit.presentation.WorldBookEditUiState
import me.telranex.rpclient.feature.worldbookedit.ui.WorldBookEditLayout
import me.telranex.rpclient.libs.core.CoreActivityWithEvent
import me.telranex.rpclient.libs.core.ViewEventWrapper

class WorldBookEditActivity : CoreActivityWithEvent() {
    private val mViewModel: WorldBookEditViewModel by viewModels()

    override val viewEventFlow: SharedFlow<ViewEventWrapper>
        get() = mViewModel.viewEventFlow

    @Composable
    override fun ViewContent() {
        val uiState = mViewModel.uiStateFlow.collectAsState()
        // The effect is keyed on the state, so the Finished check reruns on every new state.
        LaunchedEffect(uiState.value) {
            if (uiState.value is WorldBookEditUiState.Finished) {
                finish()
            }
        }
        WorldBookEditLayout(
            uiState = uiState.value,
            emit = { mViewModel.emit(it) },
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without the extra the editor creates a new book.
        val id = intent.getLongExtra(EXTRA_WORLD_BOOK_ID, 0L)
        // Ids of 0 or below become null, which means Create mode. The view model ignores Init once
        // its state has left None, so recreating the activity does not reload the book.
        mViewModel.emit(WorldBookEditUiIntent.Init(id.takeIf { it > 0 }))
    }

    override fun onResume() {
        super.onResume()
        // Resume is what reloads the entry list after the entry editor closes.
        mViewModel.emit(WorldBookEditUiIntent.Resume)
    }

    companion object {
        const val EXTRA_WORLD_BOOK_ID = "worldBookId"
    }
}
