/*
 * Shows the regex script screen. onCreate turns the optional character-id extra into an Init
 * intent. ViewContent draws RegexScriptLayout from the view model's state and sends user intents
 * back to it. The activity closes once that state becomes Finished.
 */
package me.telranex.rpclient.feature.regexscript

import android.os.Bundle

import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState

import kotlinx.coroutines.flow.SharedFlow

import me.telranex.rpclient.feature.regexscript.presentation.RegexScriptUiIntent
import me.telranex.rpclient.feature.regexscript.presentation.RegexScriptUiState
import me.telranex.rpclient.feature.regexscript.ui.RegexScriptLayout
import me.telranex.rpclient.libs.core.CoreActivityWithEvent
import me.telranex.rpclient.libs.core.ViewEventWrapper

/** The global regex scripts, or one character's when started with [EXTRA_CHARACTER_ID]. */
class RegexScriptActivity : CoreActivityWithEvent() {
    private val mViewModel: RegexScriptViewModel by viewModels()

    override val viewEventFlow: SharedFlow<ViewEventWrapper>
        get() = mViewModel.viewEventFlow

    @Composable
    override fun ViewContent() {
        val uiState = mViewModel.uiStateFlow.collectAsState()
        // Keyed on the state, so it runs again on each new state and finishes the activity once
        // Back has turned the state into Finished.
        LaunchedEffect(uiState.value) {
            if (uiState.value is RegexScriptUiState.Finished) {
                finish()
            }
        }
        RegexScriptLayout(
            state = uiState.value,
            emitIntent = { mViewModel.emit(it) },
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without the extra the id is null and the global list opens; the default 0 is never used
        // because hasExtra is checked first.
        val characterId = intent.takeIf { it.hasExtra(EXTRA_CHARACTER_ID) }?.getLongExtra(EXTRA_CHARACTER_ID, 0)
        // This is sent again on every recreation, but the view model acts on Init only while its
        // state is still None, so a rotation doesn't reload the list.
        mViewModel.emit(RegexScriptUiIntent.Init(characterId))
    }

    companion object {
        const val EXTRA_CHARACTER_ID = "characterId"
    }
}
