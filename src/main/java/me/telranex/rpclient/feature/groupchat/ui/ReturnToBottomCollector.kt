/*
 * A collector that sets the follow-bottom state to true whenever false is emitted; a true value
 * changes nothing, so it only turns following on.
 */
package me.telranex.rpclient.feature.groupchat.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

/** 收到 false 时恢复跟随底部，收到 true 时保持原状态。 */
internal class ReturnToBottomCollector(
    private val shouldFollowBottomDelegate: MutableState<Boolean>,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (!value) {
            shouldFollowBottomDelegate.value = true
        }
    }
}
