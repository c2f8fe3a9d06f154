/*
 * Renders one lorebook group row of a lazy list from the current Normal state, called by index. It
 * matches the row to its group in state by lorebookId to count the selected entries. It decides
 * expansion from the search flag or the expandedLorebookIds set, which the caller owns and every
 * row shares, and it writes toggles back into that set.
 */
package me.telranex.rpclient.feature.storycreate.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import me.telranex.rpclient.feature.storycreate.model.StoryCreateLorebookGroupItem
import me.telranex.rpclient.feature.storycreate.presentation.StoryCreateUiIntent
import me.telranex.rpclient.feature.storycreate.presentation.StoryCreateUiState
import me.telranex.rpclient.libs.utils.toggle

internal class LorebookGroupItemContent(
    private val items: List<StoryCreateLorebookGroupItem>,
    private val state: StoryCreateUiState.Normal,
    private val searchingLorebooks: Boolean,
    private val controlsEnabled: Boolean,
    private val emit: (StoryCreateUiIntent) -> Unit,
    private val expandedLorebookIds: MutableState<Set<Long>>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // This is a linear search. If no group matches, group is null and the count falls back to
        // 0; for example, entries 1, 2, 3 with selected ids {2, 3, 9} give 2.
        val group = state.lorebookGroups.firstOrNull { candidate ->
            candidate.lorebookId == item.lorebookId
        }
        // Number of this group's entries that are currently selected
        val count = group?.entries?.count { entry ->
            state.form.selectedLorebookEntryIds.contains(entry.id)
        } ?: 0
        val selectedLorebookEntryIds = state.form.selectedLorebookEntryIds
        // While searching, every group is shown expanded
        val expanded = searchingLorebooks || expandedLorebookIds.value.contains(item.lorebookId)
        // Only expansion is handled here, by assigning the result of toggle back to
        // expandedLorebookIds; emit is passed on unchanged.
        LorebookGroupOption(
            item = item,
            selectedEntryIds = selectedLorebookEntryIds,
            count = count,
            expanded = expanded,
            enabled = controlsEnabled,
            onToggleExpanded = {
                expandedLorebookIds.value = expandedLorebookIds.value.toggle(item.lorebookId)
            },
            emit = emit
        )
    }
}
