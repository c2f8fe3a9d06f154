/*
 * Click handler that toggles one group's lorebookId in the shared set of expanded ids.
 */
package me.telranex.rpclient.feature.chatcreate.ui

import androidx.compose.runtime.MutableState
import me.telranex.rpclient.feature.chatcreate.model.ChatCreateLorebookGroupItem
import me.telranex.rpclient.libs.utils.toggle

internal class ToggleLorebookExpandedAction(
    private val group: ChatCreateLorebookGroupItem,
    private val expandedLorebookIds: MutableState<Set<Long>>,
) : () -> Unit {
    override fun invoke() {
        // Writing the state's value is what notifies readers such as LorebookGroupItemContent to
        // recompose.
        expandedLorebookIds.value = expandedLorebookIds.value.toggle(group.lorebookId)
    }
}
