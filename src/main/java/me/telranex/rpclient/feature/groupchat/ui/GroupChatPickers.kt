/*
 * Builds the world-book picker as lazy-list items, plus a radio row shared by the group chat
 * screens. lorebookItems adds a header, then either an empty message and stops, or a search field,
 * a no-results line and one keyed LorebookGroupRow per visible book. Filtering happens in the
 * caller: it passes the full groups, the already-filtered visibleGroups, the selected entry ids
 * and the query, and gets every edit back through the three callbacks. Each row works out its
 * checkbox state and count from selectedIds, so a row keeps no selection of its own; only its
 * expanded flag is local.
 */
package me.telranex.rpclient.feature.groupchat.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TriStateCheckbox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import me.telranex.rpclient.R
import me.telranex.rpclient.feature.groupchat.model.GroupChatLorebookGroupItem
import me.telranex.rpclient.ui.widgets.RpPanel
import me.telranex.rpclient.ui.widgets.RpSectionHeader

/**
 * The world-book picker of both group chat screens: a search field, then each book with a checkbox
 * for all its entries; tapping a book's name shows its entries.
 */
internal fun LazyListScope.lorebookItems(
    groups: List<GroupChatLorebookGroupItem>,
    visibleGroups: List<GroupChatLorebookGroupItem>,
    selectedIds: Set<Long>,
    query: String,
    onQuery: (String) -> Unit,
    onToggleBook: (Long) -> Unit,
    onToggleEntry: (Long) -> Unit,
) {
    item { RpSectionHeader(stringResource(R.string.enabled_world_book_entries)) }
    // The empty check uses groups, not visibleGroups, so the search field stays on screen while a
    // query matches nothing; only with no books at all does the function return before adding it.
    if (groups.isEmpty()) {
        item { Text(stringResource(R.string.group_chat_no_world_books), color = MaterialTheme.colorScheme.onSurfaceVariant) }
        return
    }
    item {
        OutlinedTextField(
            query, onQuery, Modifier.fillMaxWidth(), singleLine = true,
            leadingIcon = { Icon(Icons.Rounded.Search, contentDescription = null) },
            placeholder = { Text(stringResource(R.string.search_world_books)) },
        )
    }
    // Reached only when books exist but the query filters out all of them; the items call below
    // then adds nothing.
    if (visibleGroups.isEmpty()) item { Text(stringResource(R.string.no_world_book_search_results)) }
    // The "lorebook-" prefix keeps these keys apart from other keys in the same LazyColumn, such
    // as the settings page's "member-" keys, and keying by book id keeps a row's remembered state
    // with its book when filtering changes the list.
    items(visibleGroups, key = { "lorebook-${it.lorebookId}" }) { group ->
        LorebookGroupRow(group, selectedIds, query.isNotBlank(), onToggleBook, onToggleEntry)
    }
}

@Composable
private fun LorebookGroupRow(
    group: GroupChatLorebookGroupItem,
    selectedIds: Set<Long>,
    searching: Boolean,
    onToggleBook: (Long) -> Unit,
    onToggleEntry: (Long) -> Unit,
) {
    // Saved per item key, so a book's expansion survives scrolling away and back and configuration
    // changes; every book starts collapsed.
    var expanded by rememberSaveable { mutableStateOf(false) }
    // Counts only this book's entries found in selectedIds; ids from other books in the same set
    // do not change it.
    val count = group.entries.count { it.id in selectedIds }
    RpPanel(Modifier.padding(vertical = 4.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TriStateCheckbox(
                when (count) {
                    0 -> ToggleableState.Off
                    // A branch condition compared against count, so it matches only when every
                    // entry of this book is selected.
                    group.entries.size -> ToggleableState.On
                    else -> ToggleableState.Indeterminate
                },
                onClick = { onToggleBook(group.lorebookId) },
                enabled = group.entries.isNotEmpty(),
            )
            // Shows e.g. "Town (3/5)"; only this text toggles expansion, while tapping the
            // checkbox toggles the whole book.
            Text(
                "${group.name} ($count/${group.entries.size})",
                Modifier.weight(1f).clickable { expanded = !expanded }.padding(vertical = 8.dp),
                style = MaterialTheme.typography.titleSmall,
            )
        }
        // A non-blank query forces every visible book open so matching entries show without a tap;
        // clearing the query falls back to each row's own expanded flag.
        if (expanded || searching) group.entries.forEach { entry ->
            Row(Modifier.fillMaxWidth().padding(start = 24.dp), verticalAlignment = Alignment.CenterVertically) {
                // Each entry checkbox reports its own id; the checked state comes from selectedIds
                // alone.
                Checkbox(entry.id in selectedIds, { onToggleEntry(entry.id) })
                Column {
                    Text(entry.name, style = MaterialTheme.typography.bodyMedium)
                    // Content is cut to a single line as a preview.
                    Text(entry.content, maxLines = 1, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
        }
    }
}

/** A radio option with a title and an optional one-line description. */
@Composable
internal fun ChoiceRow(selected: Boolean, title: String, description: String?, onClick: () -> Unit) {
    // The whole row carries the same click callback as the radio button, so tapping the title or
    // description also selects the option.
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick), verticalAlignment = Alignment.CenterVertically) {
        RadioButton(selected, onClick)
        Column {
            // Long titles wrap up to three lines and are then cut with an ellipsis.
            Text(title, maxLines = 3, overflow = TextOverflow.Ellipsis)
            description?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant) }
        }
    }
}
