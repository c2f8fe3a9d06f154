/*
 * Draws the new-chat screen from a ChatCreateUiState and turns every tap and edit into a
 * ChatCreateUiIntent passed to onIntent; it never changes the state itself. ChatCreateLayout shows
 * a spinner until a Normal state with a finished load arrives. It then lists the title and note
 * fields, the characters, the chosen character's greetings and the world books in one lazy column.
 * The world books are filtered here by the search text before they are drawn. CharacterOption,
 * FirstMessageOption and LorebookGroupOption each draw one selectable row of those lists.
 */
package me.telranex.rpclient.feature.chatcreate.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.selection.selectable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import me.telranex.rpclient.R
import me.telranex.rpclient.feature.chatcreate.model.ChatCreateCharacterItem
import me.telranex.rpclient.feature.chatcreate.model.ChatCreateLorebookGroupItem
import me.telranex.rpclient.feature.chatcreate.presentation.ChatCreateLoadState
import me.telranex.rpclient.feature.chatcreate.presentation.ChatCreateUiIntent
import me.telranex.rpclient.feature.chatcreate.presentation.ChatCreateUiState
import me.telranex.rpclient.ui.widgets.AppTopBar
import me.telranex.rpclient.ui.widgets.RpSectionHeader
import me.telranex.rpclient.ui.widgets.RpTagRow
import me.telranex.rpclient.ui.widgets.WorldBookGroup

/**
 * New chat: title and note, the character, its greeting, and the world-book entries to use.
 */
@Composable
fun ChatCreateLayout(uiState: ChatCreateUiState, onIntent: ChatCreateUiIntent.() -> Unit) {
    // Any state other than Normal becomes null here, which both disables the create button and
    // shows the spinner below.
    val state = uiState as? ChatCreateUiState.Normal
    // The create button sits in the bottom bar, outside the scrolling list. It is enabled only
    // when a character is picked and the load state is None, so no chat can be requested without a
    // character.
    Scaffold(
        topBar = { AppTopBar(stringResource(R.string.create_chat_title), onBack = { onIntent(ChatCreateUiIntent.Back) }) },
        bottomBar = {
            Button(
                onClick = { onIntent(ChatCreateUiIntent.CreateChat) },
                enabled = state?.form?.selectedCharacterId != null && state.loadState == ChatCreateLoadState.None,
                modifier = Modifier.fillMaxWidth().navigationBarsPadding().padding(16.dp),
            ) { Text(stringResource(R.string.create_chat)) }
        },
    ) { padding ->
        if (state == null || state.loadState == ChatCreateLoadState.Loading) {
            // Before the state is Normal, and while it is Loading, only a spinner is shown; the
            // return skips building the list.
            Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            return@Scaffold
        }
        val characters = state.characters
        val firstMessages = state.firstMessages
        // Which world books are expanded is kept only in this composition, not in
        // ChatCreateUiState, so the view model never sees it.
        val expandedLorebookIds = remember { mutableStateOf(emptySet<Long>()) }
        val query = state.lorebookQuery
        // A book whose name matches keeps every entry; otherwise only the entries that match stay.
        val groups = remember(state.lorebookGroups, query) {
            // For the query "ring", a book named "Ringfall" stays whole. A book "Misc" with one
            // entry keyed "ringmail" keeps only that entry. A book with no match becomes null, and
            // mapNotNull drops it. A blank query keeps every book as it is, and matching ignores
            // case.
            state.lorebookGroups.mapNotNull { group ->
                if (query.isBlank() || group.lorebookName.contains(query, ignoreCase = true)) return@mapNotNull group
                group.copy(entries = group.entries.filter { entry ->
                    entry.name.contains(query, ignoreCase = true) || entry.keywords.any { it.contains(query, ignoreCase = true) }
                }).takeIf { it.entries.isNotEmpty() }
            }
        }
        // Every row has its own key. The per-item keys built below carry prefixes such as
        // "character-" and "greeting-", so they can't collide with fixed keys like "title"; a lazy
        // list needs its keys to be unique.
        LazyColumn(
            Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            item(key = "title") {
                // The field shows the form's title and sends each change as ChangeTitle; the text
                // only updates once the new state comes back.
                OutlinedTextField(
                    value = state.form.title,
                    onValueChange = { onIntent(ChatCreateUiIntent.ChangeTitle(it)) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(stringResource(R.string.chat_title)) },
                    singleLine = true,
                )
            }
            item(key = "note") {
                OutlinedTextField(
                    value = state.form.userNote,
                    onValueChange = { onIntent(ChatCreateUiIntent.ChangeUserNote(it)) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(stringResource(R.string.user_note)) },
                    minLines = 2,
                )
            }
            item(key = "characters-header") { RpSectionHeader(stringResource(R.string.all_characters)) }
            // With no characters the hint row is shown, and the items call below adds no rows.
            if (characters.isEmpty()) item(key = "no-characters") { Text(stringResource(R.string.no_characters_for_chat)) }
            // Characters are keyed by id, so rows keep their identity when the list changes order
            // or length.
            items(
                characters.size,
                CharacterKeyAt({ "character-${(it as ChatCreateCharacterItem).id}" }, characters),
                CharacterContentTypeAt(DefaultItemContentType, characters),
            ) { CharacterItemContent(characters, state, onIntent)(this, it) }
            // The greetings block appears only when the chosen character has greetings. Greetings
            // are keyed by position, since two greetings may have the same text.
            if (firstMessages.isNotEmpty()) {
                item(key = "greetings-header") { RpSectionHeader(stringResource(R.string.first_messages)) }
                items(firstMessages.size, IndexedItemKeyAt({ index, _ -> "greeting-$index" }, firstMessages), DefaultIndexedContentType(firstMessages)) {
                    FirstMessageItemContent(firstMessages, state, onIntent)(this, it)
                }
            }
            item(key = "world-books-header") { RpSectionHeader(stringResource(R.string.enabled_world_book_entries)) }
            item(key = "world-books-search") {
                OutlinedTextField(
                    value = query,
                    onValueChange = { onIntent(ChatCreateUiIntent.ChangeLorebookQuery(it)) },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text(stringResource(R.string.search_world_books)) },
                    leadingIcon = { Icon(Icons.Rounded.Search, contentDescription = null) },
                    singleLine = true,
                )
            }
            // The empty message tells a list with no world books (blank query) apart from a search
            // that matched nothing.
            if (groups.isEmpty()) {
                item(key = "no-world-books") {
                    Text(stringResource(if (query.isBlank()) R.string.no_world_books else R.string.no_world_book_search_results))
                }
            }
            // The filtered groups are drawn, not state.lorebookGroups; whether a search is active
            // is passed along with the shared expanded set.
            items(
                groups.size,
                LorebookGroupKeyAt({ "lorebook-${(it as ChatCreateLorebookGroupItem).lorebookId}" }, groups),
                LorebookGroupContentTypeAt(DefaultItemContentType, groups),
            ) { LorebookGroupItemContent(groups, query.isNotBlank(), state, onIntent, expandedLorebookIds)(this, it) }
        }
    }
}

@Composable
internal fun CharacterOption(item: ChatCreateCharacterItem, selected: Boolean, onClick: () -> Unit) {
    // The whole card is one selectable target with the radio-button role, so accessibility
    // services announce it as a choice. Selection is shown only by the container color.
    Surface(
        modifier = Modifier.fillMaxWidth().selectable(selected, onClick = onClick, role = Role.RadioButton),
        shape = MaterialTheme.shapes.large,
        color = if (selected) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceContainerLow,
    ) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(item.name, style = MaterialTheme.typography.titleMedium)
            // A blank description adds no row, and a long one is cut to two lines with an
            // ellipsis. At most four tags are passed to the tag row.
            if (item.description.isNotBlank()) {
                Text(item.description, style = MaterialTheme.typography.bodySmall, maxLines = 2, overflow = TextOverflow.Ellipsis)
            }
            if (item.tags.isNotEmpty()) RpTagRow(item.tags, maxTags = 4)
        }
    }
}

@Composable
internal fun FirstMessageOption(text: String, selected: Boolean, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().selectable(selected, onClick = onClick, role = Role.RadioButton),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The radio button gets no click handler, so taps go to the row's selectable modifier and
        // the row and button act as one control.
        RadioButton(selected = selected, onClick = null)
        // Long greetings are cut after four lines with an ellipsis.
        Text(text, modifier = Modifier.padding(start = 8.dp), style = MaterialTheme.typography.bodyMedium, maxLines = 4, overflow = TextOverflow.Ellipsis)
    }
}

/**
 * A world book: the header expands it and its box picks every entry; each entry row picks one.
 */
@Composable
internal fun LorebookGroupOption(
    item: ChatCreateLorebookGroupItem,
    selectedEntryIds: Set<Long>,
    count: Int,
    expanded: Boolean,
    onToggleExpanded: () -> Unit,
    emit: (ChatCreateUiIntent) -> Unit,
) {
    // Everything is handed to WorldBookGroup. The count and the book's entryCount go in as given,
    // and the book's box sends ToggleLorebook. Each entry is checked when its id is in
    // selectedEntryIds, and tapping it sends ToggleLorebookEntry.
    WorldBookGroup(
        item.lorebookName, count, item.entryCount, expanded, onToggleExpanded,
        onToggleBook = { emit(ChatCreateUiIntent.ToggleLorebook(item.lorebookId)) },
        entries = item.entries,
        title = { it.name },
        checked = { it.id in selectedEntryIds },
        onToggle = { emit(ChatCreateUiIntent.ToggleLorebookEntry(it.id)) },
        keys = { it.keywords },
    )
}
