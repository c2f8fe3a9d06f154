/*
 * Writes the inverse of each emitted value into the shared follow flag. True turns
 * bottom-following off, and false turns it on.
 */
package me.telranex.rpclient.feature.chat.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

internal class ChatNormalScrollCollector(
    private val shouldFollowBottomState: MutableState<Boolean>,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        shouldFollowBottomState.value = !value
    }
}
