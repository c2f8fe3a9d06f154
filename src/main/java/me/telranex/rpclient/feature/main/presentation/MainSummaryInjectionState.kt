/*
 * Lists the places a summary can be injected, each case tied to its SummaryInjectionPosition.
 */
package me.telranex.rpclient.feature.main.presentation

import me.telranex.rpclient.libs.prompt.SummaryInjectionPosition
import me.telranex.rpclient.libs.prompt.SummaryInjectionRole

sealed class MainSummaryInjectionState(
    val position: SummaryInjectionPosition
) {
    data object BeforeMain : MainSummaryInjectionState(SummaryInjectionPosition.BeforeMain)
    data object AfterMain : MainSummaryInjectionState(SummaryInjectionPosition.AfterMain)
    data object None : MainSummaryInjectionState(SummaryInjectionPosition.None)
    /**
     * Only the in-chat case carries extra data, a depth and a role. Every InChat value maps to the
     * same position whatever these hold.
     */
    data class InChat(
        val depth: Int,
        val role: SummaryInjectionRole
    ) : MainSummaryInjectionState(SummaryInjectionPosition.InChat)
}
