/*
 * Draws the story settings page as one lazy list: text fields for memory, author note and summary,
 * a persona switch, the character cast and the world-book groups. Each control sends an intent
 * through emit, and the shown values come from the settings state, so every change appears only
 * after that state is updated; Save in the top bar sends SaveSettings. Character rows are keyed by
 * their Long id and every other row by a String, and the drag state relies on this split to decide
 * which moves reorder the cast.
 */
package me.telranex.rpclient.feature.storyeditor.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import me.telranex.rpclient.R
import me.telranex.rpclient.feature.storyeditor.model.StoryCharacterActivationMode
import me.telranex.rpclient.feature.storyeditor.model.StoryCharacterOptionItem
import me.telranex.rpclient.feature.storyeditor.model.StoryLorebookGroupItem
import me.telranex.rpclient.feature.storyeditor.presentation.StoryEditorPageState
import me.telranex.rpclient.feature.storyeditor.presentation.StoryEditorUiIntent
import me.telranex.rpclient.ui.widgets.AppTopBar
import me.telranex.rpclient.ui.widgets.RpSectionHeader
import me.telranex.rpclient.ui.widgets.rememberLazyListDragDropState
import me.telranex.rpclient.ui.widgets.WorldBookGroup
import me.telranex.rpclient.feature.storyeditor.ui.StoryEditorLayoutSingletons as Parts

/** Memory, author note, summary, persona, the cast (long press drags) and the world-book entries. */
@Composable
internal fun StorySettingsPage(settings: StoryEditorPageState.Settings, emit: (StoryEditorUiIntent) -> Unit) {
    val listState = rememberLazyListState()
    // Only character rows have Long keys, so dragging across headers, fields or world books sends
    // nothing; no onDragEnd is given here, so each crossing sends its own ReorderCharacter.
    val dragState = rememberLazyListDragDropState(listState, onMove = { from, to ->
        if (from is Long && to is Long) emit(StoryEditorUiIntent.ReorderCharacter(from, to))
    })
    Scaffold(
        topBar = {
            AppTopBar(stringResource(R.string.story_settings), onBack = { emit(StoryEditorUiIntent.ClosePage) }) {
                TextButton(onClick = { emit(StoryEditorUiIntent.SaveSettings) }) { Text(stringResource(R.string.save)) }
            }
        },
    ) { padding ->
        val characters = settings.characters
        val groups = settings.lorebookGroups
        LazyColumn(
            Modifier.fillMaxSize().padding(padding),
            state = listState,
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The field shows settings.memory, so each keystroke is sent as ChangeMemory and the
            // text changes only after the state carries it back; the other fields work the same
            // way.
            item(key = "memory") { SettingField(settings.memory, Parts.memoryLabel) { emit(StoryEditorUiIntent.ChangeMemory(it)) } }
            item(key = "author-note") { SettingField(settings.authorNote, Parts.authorNoteLabel) { emit(StoryEditorUiIntent.ChangeAuthorNote(it)) } }
            item(key = "summary") {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    SettingField(settings.summary, Parts.summaryLabel) { emit(StoryEditorUiIntent.ChangeSummary(it)) }
                    // While a summary is running, the progress bar takes the button's place, so
                    // this page cannot start a second summary.
                    if (settings.isSummarizing) {
                        LinearProgressIndicator(Modifier.fillMaxWidth())
                    } else {
                        OutlinedButton(onClick = { emit(StoryEditorUiIntent.SummarizeNow) }, content = Parts.summarizeNowButton)
                    }
                }
            }
            item(key = "persona") {
                Row(
                    Modifier.fillMaxWidth().toggleable(settings.includeUserPersona, role = Role.Switch) {
                        emit(StoryEditorUiIntent.ToggleIncludeUserPersona)
                    },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(Modifier.weight(1f)) {
                        Text(stringResource(R.string.story_include_user_persona))
                        Text(stringResource(R.string.story_include_user_persona_desc), style = MaterialTheme.typography.bodySmall)
                    }
                    Switch(checked = settings.includeUserPersona, onCheckedChange = null)
                }
            }
            item(key = "characters-header") { RpSectionHeader(stringResource(R.string.story_character_references)) }
            item(key = "characters-desc", content = Parts.characterReferencesDesc)
            // The key is the character's Long id, which is what the drag handler checks for.
            items(
                characters.size,
                CharacterSettingsItemKey({ (it as StoryCharacterOptionItem).id }, characters),
                CharacterSettingsItemContentType(CharacterSettingsNullContentType, characters),
            ) { with(CharacterSettingsItemContent(characters, settings, dragState, characters.count { it.selected }, emit)) { invoke(it) } }
            item(key = "lorebooks-header") { RpSectionHeader(stringResource(R.string.enabled_world_book_entries)) }
            item(key = "lorebooks-desc", content = Parts.lorebookDesc)
            // An empty-list message appears only when there are no world-book groups; it is not a
            // drag target.
            if (groups.isEmpty()) item(key = "lorebooks-empty") { Text(stringResource(R.string.story_lorebook_empty)) }
            items(
                groups.size,
                LorebookSettingsItemKey({ "lorebook:${(it as StoryLorebookGroupItem).lorebookId}" }, groups),
                LorebookSettingsItemContentType(LorebookSettingsNullContentType, groups),
            ) { with(LorebookSettingsItemContent(groups, emit)) { invoke(it) } }
        }
    }
}

/**
 * A multi-line field with at least three lines; the caller's label and change handler are passed
 * through.
 */
@Composable
private fun SettingField(value: String, label: @Composable () -> Unit, onChange: (String) -> Unit) {
    OutlinedTextField(value = value, onValueChange = onChange, modifier = Modifier.fillMaxWidth(), label = label, minLines = 3)
}

/** A character: the box puts it in the cast, where it has a mode and a place. */
@Composable
internal fun CharacterSettingCard(
    character: StoryCharacterOptionItem,
    canMoveUp: Boolean,
    canMoveDown: Boolean,
    emit: (StoryEditorUiIntent) -> Unit,
) {
    // A selected character gets the primary container color, so the cast stands out from
    // unselected characters.
    Surface(
        Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.medium,
        color = if (character.selected) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceContainerLow,
    ) {
        Column(Modifier.padding(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The checkbox adds the character to the cast or removes it.
                Checkbox(character.selected, { emit(StoryEditorUiIntent.ToggleCharacter(character.id)) })
                Text(character.name, Modifier.weight(1f), style = MaterialTheme.typography.titleSmall)
                // The move buttons appear only for cast members; MoveCharacter takes the id and a
                // step of -1 or +1.
                if (character.selected) {
                    IconButton(onClick = { emit(StoryEditorUiIntent.MoveCharacter(character.id, -1)) }, enabled = canMoveUp, content = Parts.moveUpIcon)
                    IconButton(onClick = { emit(StoryEditorUiIntent.MoveCharacter(character.id, 1)) }, enabled = canMoveDown, content = Parts.moveDownIcon)
                }
            }
            if (character.selected) {
                FlowRow(Modifier.padding(start = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // There is one chip per activation mode, in enum order; only the chip equal to
                    // the character's current mode is shown selected. The when is exhaustive over
                    // the three modes, so a new mode needs its own label here.
                    StoryCharacterActivationMode.entries.forEach { mode ->
                        FilterChip(
                            selected = mode == character.activationMode,
                            onClick = { emit(StoryEditorUiIntent.SetCharacterActivationMode(character.id, mode)) },
                            label = when (mode) {
                                StoryCharacterActivationMode.Primary -> Parts.characterPrimaryLabel
                                StoryCharacterActivationMode.Always -> Parts.characterAlwaysLabel
                                StoryCharacterActivationMode.Auto -> Parts.characterAutoLabel
                            },
                        )
                    }
                }
            }
        }
    }
}

/** A world book: the header expands it and its box picks every entry; each entry row picks one. */
@Composable
internal fun LorebookGroupCard(group: StoryLorebookGroupItem, emit: (StoryEditorUiIntent) -> Unit) {
    // The expanded flag is local and starts false, so every group opens collapsed and closes again
    // when its card leaves composition.
    var expanded by remember { mutableStateOf(false) }
    WorldBookGroup(
        group.lorebookName, group.entries.count { it.selected }, group.entries.size, expanded, { expanded = !expanded },
        onToggleBook = { emit(StoryEditorUiIntent.ToggleLorebook(group.lorebookId)) },
        entries = group.entries,
        title = { it.name },
        checked = { it.selected },
        onToggle = { emit(StoryEditorUiIntent.ToggleLorebookEntry(it.id)) },
    )
}
