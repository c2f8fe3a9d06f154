/*
 * Checks the UI state each time it runs, and if the state is Finished, finishes the activity. A
 * state that reaches Finished later is noticed only when this block runs again.
 */
package me.telranex.rpclient.feature.tokenusage

import androidx.compose.runtime.State
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import me.telranex.rpclient.feature.tokenusage.presentation.TokenUsageUiState

/** The LaunchedEffect block: reaching Finished closes the activity. */
internal class CollectEffects(
    private val activity: TokenUsageActivity,
    private val uiState: State<TokenUsageUiState>,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    @Suppress("UNUSED_PARAMETER") id: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (uiState.value is TokenUsageUiState.Finished) {
            activity.finish()
        }
    }
}
