/*
 * Writes the negation of every emitted Boolean into the follow-bottom state, so an emitted true
 * turns following off.
 */
package me.telranex.rpclient.feature.groupchat.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

/** 把收到的值取反后写入是否跟随底部的状态。 */
internal class FollowBottomCollector(
    private val shouldFollowBottomDelegate: MutableState<Boolean>,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        shouldFollowBottomDelegate.value = !value
    }
}
