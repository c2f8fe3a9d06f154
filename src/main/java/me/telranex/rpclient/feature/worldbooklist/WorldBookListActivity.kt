/*
 * Hosts the world book list screen. It renders the view model's state, forwards each user intent
 * to it, and closes itself once the state becomes Finished. Init is sent on creation and Resume on
 * every resume, so the list can reload after another screen returns here.
 */
package me.telranex.rpclient.feature.worldbooklist

import android.os.Bundle
import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import kotlinx.coroutines.flow.SharedFlow
import me.telranex.rpclient.feature.worldbooklist.presentation.WorldBookListUiIntent
import me.telranex.rpclient.feature.worldbooklist.presentation.WorldBookListUiState
import me.telranex.rpclient.feature.worldbooklist.ui.WorldBookListLayout
import me.telranex.rpclient.libs.core.CoreActivityWithEvent
import me.telranex.rpclient.libs.core.ViewEventWrapper

class WorldBookListActivity : CoreActivityWithEvent() {
    private val mViewModel: WorldBookListViewModel by viewModels()

    override val viewEventFlow: SharedFlow<ViewEventWrapper>
        get() = mViewModel.viewEventFlow

    @Composable
    override fun ViewContent() {
        val uiState = mViewModel.uiStateFlow.collectAsState()
        // Keyed on the state, so the check runs again after every change, and Finished ends the
        // activity.
        LaunchedEffect(uiState.value) {
            if (uiState.value is WorldBookListUiState.Finished) {
                finish()
            }
        }
        WorldBookListLayout(
            state = uiState.value,
            onIntent = { mViewModel.emit(it) },
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewModel.emit(WorldBookListUiIntent.Init)
    }

    override fun onResume() {
        super.onResume()
        // The view model ignores Resume until a first load has produced a Normal state, and also
        // while a load is running.
        mViewModel.emit(WorldBookListUiIntent.Resume)
    }
}
