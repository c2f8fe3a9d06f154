/*
 * Renders one lorebook group row by index. Expansion comes from the shared expandedLorebookIds
 * state, which ToggleLorebookExpandedAction writes on click. The selected-entry count comes from
 * the form's selected entry ids. Both go to LorebookGroupOption along with emit.
 */
package me.telranex.rpclient.feature.chatcreate.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import me.telranex.rpclient.feature.chatcreate.model.ChatCreateLorebookGroupItem
import me.telranex.rpclient.feature.chatcreate.presentation.ChatCreateUiIntent
import me.telranex.rpclient.feature.chatcreate.presentation.ChatCreateUiState

internal class LorebookGroupItemContent(
    private val items: List<ChatCreateLorebookGroupItem>,
    private val isSearchingLorebooks: Boolean,
    private val state: ChatCreateUiState.Normal,
    private val emit: (ChatCreateUiIntent) -> Unit,
    private val expandedLorebookIds: MutableState<Set<Long>>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val shownGroup = items[index]
        // While searching, every group is shown expanded.
        val expanded = isSearchingLorebooks ||
                expandedLorebookIds.value.contains(shownGroup.lorebookId)
        // Counting uses the group in state.lorebookGroups with the same lorebookId, not the shown
        // item. For example, entries 1, 2, 3 with selected ids {2, 3, 9} give 2, and a missing
        // group gives 0.
        val group = state.lorebookGroups.firstOrNull { item -> item.lorebookId == shownGroup.lorebookId }
        val selectedCount = group?.entries?.count { entry -> entry.id in state.form.selectedLorebookEntryIds }
            ?: 0
        val selectedLorebookEntryIds = state.form.selectedLorebookEntryIds
        // Keyed only on the group. The action reads expandedLorebookIds when clicked, so it still
        // sees the current set.
        val onToggleExpanded = remember(shownGroup) { ToggleLorebookExpandedAction(shownGroup, expandedLorebookIds) }
        LorebookGroupOption(
            shownGroup,
            selectedLorebookEntryIds,
            selectedCount,
            expanded,
            onToggleExpanded,
            emit,
        )
    }
}
