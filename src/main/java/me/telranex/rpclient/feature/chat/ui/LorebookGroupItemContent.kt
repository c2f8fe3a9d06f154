/*
 * Renders the lorebook group at a lazy list index as a SessionLoreGroup. It reads the group's
 * expanded state from the shared set of expanded lorebook ids. The toggle it passes down writes
 * back to that same state, so the next composition reads the updated set.
 */
package me.telranex.rpclient.feature.chat.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import me.telranex.rpclient.feature.chat.model.ChatLorebookGroupItem
import me.telranex.rpclient.feature.chat.presentation.ChatUiIntent

internal class LorebookGroupItemContent(
    private val items: List<ChatLorebookGroupItem>,
    private val isSearching: Boolean,
    private val emit: (ChatUiIntent) -> Unit,
    private val expandedLorebookIdsState: MutableState<Set<Long>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
            val group = items[index]
            // While searching, every group shows as expanded whatever the set holds. Otherwise,
            // with the set {3, 7}, only the groups whose lorebookId is 3 or 7 are expanded.
            val isExpanded = isSearching ||
                expandedLorebookIdsState.value.contains(group.lorebookId)
            // A new toggle is built only for a changed group; otherwise the remembered one is reused.
            val onToggle = remember(group) { LorebookGroupToggle(group, expandedLorebookIdsState) }
            SessionLoreGroup(
                group = group,
                expanded = isExpanded,
                onToggle = onToggle,
                emit = emit,
            )
    }
}
