/*
 * Draws the group chat creation screen from a Normal state and sends each user action back through
 * onIntent as a GroupChatCreateUiIntent, keeping no state of its own. A scaffold places the back
 * bar on top and the create button at the bottom. Between them a lazy list shows the title field,
 * member count, character search and rows, the greeting mode section and the lorebook items. Fixed
 * pieces come from GroupChatCreateLayoutSingletons. Pieces that read state are built inline.
 */
package me.telranex.rpclient.feature.groupchatcreate.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.PersonAdd
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import me.telranex.rpclient.R
import me.telranex.rpclient.feature.groupchat.ui.ChoiceRow
import me.telranex.rpclient.feature.groupchat.ui.lorebookItems
import me.telranex.rpclient.feature.groupchatcreate.model.GroupChatCreateCharacterItem
import me.telranex.rpclient.feature.groupchatcreate.model.GroupChatCreateGreetingState
import me.telranex.rpclient.feature.groupchatcreate.model.GroupChatGreetingMode
import me.telranex.rpclient.feature.groupchatcreate.presentation.GroupChatCreateLoadState
import me.telranex.rpclient.feature.groupchatcreate.presentation.GroupChatCreateUiIntent
import me.telranex.rpclient.feature.groupchatcreate.presentation.GroupChatCreateUiState
import me.telranex.rpclient.ui.widgets.AppTopBar
import me.telranex.rpclient.ui.widgets.RpInfoCard
import me.telranex.rpclient.ui.widgets.RpPanel
import me.telranex.rpclient.ui.widgets.RpSectionHeader
import me.telranex.rpclient.ui.widgets.RpTagRow
import me.telranex.rpclient.feature.groupchatcreate.ui.GroupChatCreateLayoutSingletons as Parts

@Composable
internal fun GroupChatCreateLayout(uiState: GroupChatCreateUiState, onIntent: (GroupChatCreateUiIntent) -> Unit = {}) {
    // Any other state, such as Finished, returns here and draws nothing.
    val state = uiState as? GroupChatCreateUiState.Normal ?: return
    // Counted over all characters, not visibleCharacters, so a search filter leaves the member
    // count and the two-member hint unchanged.
    val selectedCount = state.characters.count { it.selected }
    // Only Creating swaps the button label, but the button is enabled only in None, so it is also
    // disabled while Loading.
    val creating = state.loadState == GroupChatCreateLoadState.Creating
    Scaffold(
        topBar = { AppTopBar(stringResource(R.string.group_chat_create_title), onBack = { onIntent(GroupChatCreateUiIntent.Back) }) },
        bottomBar = {
            Button(
                onClick = { onIntent(GroupChatCreateUiIntent.Create) },
                enabled = state.loadState == GroupChatCreateLoadState.None,
                modifier = Modifier.fillMaxWidth().padding(16.dp),
            ) { if (creating) Text(stringResource(R.string.group_chat_creating)) else Parts.createButtonText(currentComposer, 0) }
        },
    ) { padding ->
        LazyColumn(
            Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Singleton pieces are stored lambdas, called with the current composer and 0 as the
            // changed flags.
            item { Parts.pageTitle(currentComposer, 0) }
            item {
                // The field shows state.title and only reports edits as ChangeTitle, so typed text
                // appears once the updated state comes back.
                OutlinedTextField(
                    state.title, { onIntent(GroupChatCreateUiIntent.ChangeTitle(it)) }, Modifier.fillMaxWidth(), singleLine = true,
                    label = { Parts.titleLabel(currentComposer, 0) },
                    placeholder = { Parts.titlePlaceholder(currentComposer, 0) },
                )
            }
            item {
                RpSectionHeader(stringResource(R.string.group_chat_members))
                // Example: with one selected character this shows the count plus the select-two
                // hint; with two or more it shows the cast-ready text.
                Text(
                    pluralStringResource(R.plurals.group_chat_member_count, selectedCount, selectedCount) + " · " +
                        stringResource(if (selectedCount < 2) R.string.group_chat_select_two_characters else R.string.group_chat_cast_ready),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            item {
                OutlinedTextField(
                    state.characterQuery, { onIntent(GroupChatCreateUiIntent.ChangeCharacterQuery(it)) }, Modifier.fillMaxWidth(), singleLine = true,
                    leadingIcon = { Parts.searchIcon(currentComposer, 0) },
                    placeholder = { Parts.characterSearchPlaceholder(currentComposer, 0) },
                )
            }
            when {
                // Branches are checked in order. Loading hides the rows even if characters exist,
                // an empty full list shows the empty card, and an empty filtered list shows the
                // no-match panel. Otherwise rows are keyed by id, so ids must be unique within
                // visibleCharacters.
                state.loadState == GroupChatCreateLoadState.Loading -> item {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        CircularProgressIndicator(Modifier.size(20.dp))
                        Text(stringResource(R.string.group_chat_loading_characters))
                    }
                }
                state.characters.isEmpty() -> item { Parts.emptyCharacterCard(currentComposer, 0) }
                state.visibleCharacters.isEmpty() -> item {
                    RpPanel { Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) { Parts.noMatchingCharacters(currentComposer, 0) } }
                }
                else -> items(state.visibleCharacters, key = { it.id }) { character ->
                    CharacterRow(character) { onIntent(GroupChatCreateUiIntent.ToggleCharacter(character.id)) }
                }
            }
            // The greeting section and lorebook items come after whichever character branch ran,
            // so they also show while characters load.
            item { GreetingSection(state.greetingState, onIntent) }
            // Gets both the full and the query-filtered groups plus the selected entry ids; the
            // query edit and both toggles return as intents.
            lorebookItems(
                state.lorebookGroups, state.visibleLorebookGroups, state.selectedLorebookEntryIds, state.lorebookQuery,
                onQuery = { onIntent(GroupChatCreateUiIntent.ChangeLorebookQuery(it)) },
                onToggleBook = { onIntent(GroupChatCreateUiIntent.ToggleLorebook(it)) },
                onToggleEntry = { onIntent(GroupChatCreateUiIntent.ToggleLorebookEntry(it)) },
            )
        }
    }
}

/** Shown when no character exists yet. */
@Composable
internal fun EmptyCharacterCard() {
    // The title reuses the select-two-characters text that the member line shows under two
    // members.
    RpInfoCard(
        icon = Icons.Rounded.PersonAdd,
        title = stringResource(R.string.group_chat_select_two_characters),
        subtitle = stringResource(R.string.group_chat_select_at_least_two),
    )
}

/**
 * The panel and the checkbox both call onClick, so a tap anywhere toggles. The checkbox's new
 * value is ignored, and the checkmark follows character.selected in the next state.
 */
@Composable
private fun CharacterRow(character: GroupChatCreateCharacterItem, onClick: () -> Unit) {
    RpPanel(Modifier.clickable(onClick = onClick)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Checkbox(character.selected, { onClick() })
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(character.name, style = MaterialTheme.typography.titleMedium)
                // A blank description is skipped instead of leaving an empty line, and a long one
                // is cut to two lines with an ellipsis.
                if (character.description.isNotBlank()) {
                    Text(character.description, maxLines = 2, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodySmall)
                }
                RpTagRow(character.tags, maxTags = 4)
            }
        }
    }
}

/**
 * Shows the four greeting modes as choice rows with the current one marked. Manual and Custom then
 * add their own controls, and the other modes add nothing.
 */
@Composable
private fun GreetingSection(state: GroupChatCreateGreetingState, onIntent: (GroupChatCreateUiIntent) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        RpSectionHeader(stringResource(R.string.group_chat_greeting_mode))
        // Each Triple pairs a mode with its title and description strings, and the list order is
        // the on-screen order.
        listOf(
            Triple(GroupChatGreetingMode.RandomPerCharacter, R.string.group_chat_greeting_random, R.string.group_chat_greeting_random_desc),
            Triple(GroupChatGreetingMode.Manual, R.string.group_chat_greeting_manual, R.string.group_chat_greeting_manual_desc),
            Triple(GroupChatGreetingMode.Custom, R.string.group_chat_greeting_custom, R.string.group_chat_greeting_custom_desc),
            Triple(GroupChatGreetingMode.None, R.string.group_chat_greeting_none, R.string.group_chat_greeting_none_desc),
        ).forEach { (mode, title, desc) ->
            ChoiceRow(state.mode == mode, stringResource(title), stringResource(desc)) { onIntent(GroupChatCreateUiIntent.SelectGreetingMode(mode)) }
        }
        when (state.mode) {
            // With no candidates, an error-coloured message replaces the character chips.
            GroupChatGreetingMode.Manual -> if (state.candidates.isEmpty()) {
                Text(stringResource(R.string.group_chat_greeting_select_members_first), color = MaterialTheme.colorScheme.error)
            } else {
                Text(stringResource(R.string.group_chat_greeting_choose_character), style = MaterialTheme.typography.labelLarge)
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // A chip is selected when its id equals selectedCharacterId, so if no
                    // candidate matches, no chip is selected.
                    state.candidates.forEach { candidate ->
                        FilterChip(
                            candidate.id == state.selectedCharacterId,
                            { onIntent(GroupChatCreateUiIntent.SelectGreetingCharacter(candidate.id)) },
                            label = { Text(candidate.name) },
                        )
                    }
                }
                // If no candidate matches selectedCharacterId, this is empty and the has-none
                // message shows.
                val greetings = state.candidates.firstOrNull { it.id == state.selectedCharacterId }?.greetings.orEmpty()
                if (greetings.isEmpty()) {
                    Text(stringResource(R.string.group_chat_greeting_character_has_none), color = MaterialTheme.colorScheme.error)
                } else {
                    Text(stringResource(R.string.group_chat_greeting_choose_message), style = MaterialTheme.typography.labelLarge)
                    // Rows are chosen by position in this character's list; Tarn's three preview
                    // greetings, for example, map to indices 0 to 2.
                    greetings.forEachIndexed { index, text ->
                        ChoiceRow(index == state.selectedGreetingIndex, text, null) { onIntent(GroupChatCreateUiIntent.SelectGreeting(index)) }
                    }
                }
            }
            // Spans at least three lines and reports each edit as ChangeCustomGreeting.
            GroupChatGreetingMode.Custom -> OutlinedTextField(
                state.customGreeting, { onIntent(GroupChatCreateUiIntent.ChangeCustomGreeting(it)) }, Modifier.fillMaxWidth(), minLines = 3,
                label = { Parts.customGreetingLabel(currentComposer, 0) },
                placeholder = { Parts.customGreetingPlaceholder(currentComposer, 0) },
            )
            else -> Unit
        }
    }
}

/**
 * Renders through the previewContent singleton, which builds a Normal state from
 * previewCharacters.
 */
@Preview @Composable private fun GroupChatCreateLayoutPreview() = Parts.previewContent(currentComposer, 0)

/**
 * Mira and Tarn are selected with two and three greetings, and Eli is unselected with none, so the
 * preview counts two members and shows the cast-ready text.
 */
internal val previewCharacters = listOf(
    GroupChatCreateCharacterItem(1, "Mira", "A wandering bard.", listOf("bard"), listOf("Hello there!", "A song for you?"), true),
    GroupChatCreateCharacterItem(2, "Tarn", "A gruff blacksmith.", listOf("smith"), listOf("What do you need?", "Hm.", "Back again?"), true),
    GroupChatCreateCharacterItem(3, "Eli", "A quiet scholar.", emptyList(), emptyList(), false),
)
