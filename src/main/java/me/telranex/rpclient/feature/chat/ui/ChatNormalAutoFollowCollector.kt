/*
 * Flow collector that only switches bottom-following on: a false value sets the shared flag to
 * true, and a true value leaves it unchanged.
 */
package me.telranex.rpclient.feature.chat.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

internal class ChatNormalAutoFollowCollector(
    private val shouldFollowBottomState: MutableState<Boolean>,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (!value) {
            shouldFollowBottomState.value = true
        }
    }
}
