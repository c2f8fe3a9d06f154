package me.telranex.rpclient.feature.tokenusage

import androidx.compose.runtime.Composer

/** The restart lambda of TokenUsageActivity.ViewContent: recomposes it with the caller's flags. */
internal class RestartViewContent(
    private val changed: Int,
    @Suppress("UNUSED_PARAMETER") id: Int,
    private val activity: TokenUsageActivity,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, force: Int) {
        activity.ViewContent(composer, changed or 1)
    }
}
