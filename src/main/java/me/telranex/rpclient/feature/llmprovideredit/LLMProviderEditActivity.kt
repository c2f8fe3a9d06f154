/*
 * Hosts the provider editor. onCreate sends Init with the provider id from the intent, and
 * ViewContent renders the view model's state and sends each user intent back to it. The activity
 * finishes once the state is Finished. One-off events such as toasts arrive through viewEventFlow.
 */
package me.telranex.rpclient.feature.llmprovideredit

import android.os.Bundle

import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState

import kotlinx.coroutines.flow.SharedFlow

import me.telranex.rpclient.feature.llmprovideredit.presentation.LLMProviderEditUiIntent
import me.telranex.rpclient.feature.llmprovideredit.presentation.LLMProviderEditUiState
import me.telranex.rpclient.feature.llmprovideredit.ui.LLMProviderEditLayout
import me.telranex.rpclient.libs.core.CoreActivityWithEvent
import me.telranex.rpclient.libs.core.ViewEventWrapper

/** Creates a provider, or edits the one whose id is in [EXTRA_PROVIDER_ID]. */
class LLMProviderEditActivity : CoreActivityWithEvent() {
    private val mViewModel: LLMProviderEditViewModel by viewModels()

    /**
     * Hands the view model's one-off events to the base class.
     */
    override val viewEventFlow: SharedFlow<ViewEventWrapper>
        get() = mViewModel.viewEventFlow

    @Composable
    override fun ViewContent() {
        val uiState = mViewModel.uiStateFlow.collectAsState()
        LaunchedEffect(uiState.value) {
            if (uiState.value is LLMProviderEditUiState.Finished) {
                finish()
            }
        }
        LLMProviderEditLayout(
            state = uiState.value,
            onIntent = { mViewModel.emit(it) },
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra reads as 0. takeIf turns 0 or a negative id into null, which the view
        // model treats as Create.
        val providerId = intent.getLongExtra(EXTRA_PROVIDER_ID, 0L).takeIf { it > 0 }
        mViewModel.emit(LLMProviderEditUiIntent.Init(providerId))
    }

    companion object {
        const val EXTRA_PROVIDER_ID = "providerId"
    }
}
