/*
 * Hosts the world book entry editor. It reads the book id and an optional entry id from the
 * launching intent and sends Init once on create. It renders WorldBookEntryEditLayout from the
 * view model's state, forwards the layout's events back, and finishes when the state becomes
 * Finished. There is no Resume here; the book editor reloads its entries on its own resume.
 */
package me.telranex.rpclient.feature.worldbookentryedit

import android.os.Bundle
import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import kotlinx.coroutines.flow.SharedFlow
import me.telranex.rpclient.feature.worldbookentryedit.presentation.WorldBookEntryEditUiIntent
import me.telranex.rpclient.feature.worldbookentryedit.presentation.WorldBookEntryEditUiState
import me.telranex.rpclient.feature.worldbookentryedit.ui.WorldBookEntryEditLayout
import me.telranex.rpclient.libs.core.CoreActivityWithEvent
import me.telranex.rpclient.libs.core.ViewEventWrapper

class WorldBookEntryEditActivity : CoreActivityWithEvent() {
    private val mViewModel: WorldBookEntryEditViewModel by viewModels()

    override val viewEventFlow: SharedFlow<ViewEventWrapper>
        get() = mViewModel.viewEventFlow

    @Composable
    override fun ViewContent() {
        val uiState = mViewModel.uiStateFlow.collectAsState()
        // The effect is keyed on the state, so each new state is checked for Finished.
        LaunchedEffect(uiState.value) {
            if (uiState.value is WorldBookEntryEditUiState.Finished) {
                finish()
            }
        }
        WorldBookEntryEditLayout(
            state = uiState.value,
            onEvent = { mViewModel.emit(it) },
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without an entry id the editor creates a new entry in the book.
        val entryId = intent.getLongExtra(EXTRA_ENTRY_ID, 0L)
        mViewModel.emit(
            WorldBookEntryEditUiIntent.Init(intent.getLongExtra(EXTRA_WORLD_BOOK_ID, 0L), entryId.takeIf { it > 0 }),
        )
    }

    companion object {
        const val EXTRA_WORLD_BOOK_ID = "worldBookId"
        const val EXTRA_ENTRY_ID = "entryId"
    }
}
