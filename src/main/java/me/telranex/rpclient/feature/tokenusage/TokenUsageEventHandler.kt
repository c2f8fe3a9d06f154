/*
 * Forwards each screen event to the activity's view model by casting the activity's viewModel
 * value to TokenUsageViewModel and calling handleEvent.
 */
package me.telranex.rpclient.feature.tokenusage

import me.telranex.rpclient.feature.tokenusage.presentation.TokenUsageEvent

/** Hands each screen event to the view model. */
internal class TokenUsageEventHandler(
    @Suppress("UNUSED_PARAMETER") id: Int,
    private val activity: TokenUsageActivity,
) : (TokenUsageEvent) -> Unit {
    override fun invoke(event: TokenUsageEvent) {
        (activity.viewModel.value as TokenUsageViewModel).handleEvent(event)
    }
}
