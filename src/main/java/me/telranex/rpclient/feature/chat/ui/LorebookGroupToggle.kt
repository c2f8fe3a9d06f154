/*
 * Click action for one lorebook group: each call replaces the shared expanded-id set with the
 * result of toggle applied to that group's lorebookId.
 */
package me.telranex.rpclient.feature.chat.ui

import androidx.compose.runtime.MutableState
import me.telranex.rpclient.feature.chat.model.ChatLorebookGroupItem
import me.telranex.rpclient.libs.utils.toggle

internal class LorebookGroupToggle(
    private val group: ChatLorebookGroupItem,
    private val expandedLorebookIdsState: MutableState<Set<Long>>,
) : () -> Unit {
    override fun invoke() {
        // The change reaches readers of the state because the state's value is assigned.
        expandedLorebookIdsState.value =
            expandedLorebookIdsState.value.toggle(group.lorebookId)
    }
}
