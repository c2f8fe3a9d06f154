/*
 * Draws the character editor in Compose from a CharacterEditUiState and turns each user action
 * into a CharacterEditUiIntent passed to onIntent. Apart from each dropdown's open flag, it keeps
 * no editing state of its own. CharacterEditLayout builds the scaffold and shows either a loading
 * item or a tab row with one of three tab bodies, followed by the dialog that dialogState selects.
 * Every field edit copies the current form with one property changed and sends it as ChangeForm,
 * so the fields always show whatever form the state holds.
 */
package me.telranex.rpclient.feature.characteredit.ui

import androidx.activity.compose.BackHandler
import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import me.telranex.rpclient.R
import me.telranex.rpclient.feature.characteredit.model.CharacterEditForm
import me.telranex.rpclient.feature.characteredit.model.CharacterEditOption
import me.telranex.rpclient.feature.characteredit.presentation.CharacterEditDialogState
import me.telranex.rpclient.feature.characteredit.presentation.CharacterEditMode
import me.telranex.rpclient.feature.characteredit.presentation.CharacterEditUiIntent
import me.telranex.rpclient.feature.characteredit.presentation.CharacterEditUiState
import me.telranex.rpclient.ui.dialog.AppDangerDialog
import me.telranex.rpclient.ui.theme.characterAccentColors
import me.telranex.rpclient.ui.widgets.AppTopBar
import me.telranex.rpclient.ui.widgets.InlineChipInput
import me.telranex.rpclient.ui.widgets.RpPanel
import me.telranex.rpclient.ui.widgets.RpSectionHeader
import me.telranex.rpclient.utils.rememberPromptMacroVisualTransformation

/**
 * Tab titles in index order: selectedTab 0 shows the profile body, 1 the dialogue body, and any
 * other value the advanced body.
 */
private val Tabs = listOf(R.string.tab_character_profile, R.string.tab_character_dialogue, R.string.tab_character_advanced)
/**
 * The position of each label here is the number written to depthPromptRole when its chip is
 * picked.
 */
private val Roles = listOf(R.string.role_system, R.string.role_user, R.string.role_assistant)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CharacterEditLayout(state: CharacterEditUiState, onIntent: (CharacterEditUiIntent) -> Unit) {
    // Only Normal is drawn. For None or Finished the function returns before registering the back
    // handler, so nothing is shown and system back is not intercepted.
    val normal = state as? CharacterEditUiState.Normal ?: return
    // System back, the top bar arrow and the Cancel button all send the same Back intent, so every
    // way out is handled in one place.
    BackHandler { onIntent(CharacterEditUiIntent.Back) }
    Scaffold(
        topBar = {
            AppTopBar(
                title = stringResource(if (normal.mode == CharacterEditMode.Create) R.string.create_character else R.string.edit_character_title),
                onBack = { onIntent(CharacterEditUiIntent.Back) },
            ) {
                // Delete appears only for an existing character that has finished loading, and is
                // disabled during a save.
                if (normal.mode == CharacterEditMode.Edit && !normal.loading) {
                    IconButton(onClick = { onIntent(CharacterEditUiIntent.DeleteClick) }, enabled = !normal.saving, content = CharacterEditLayoutSingletons.deleteIcon)
                }
            }
        },
        bottomBar = {
            Row(Modifier.fillMaxWidth().navigationBarsPadding().padding(16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                OutlinedButton(onClick = { onIntent(CharacterEditUiIntent.Back) }, Modifier.weight(1f), content = CharacterEditLayoutSingletons.cancelButtonContent)
                // Save is disabled while loading or saving, so a second tap on this button cannot
                // start another save.
                Button(onClick = { onIntent(CharacterEditUiIntent.Save) }, Modifier.weight(1f), enabled = !normal.loading && !normal.saving) {
                    Text(stringResource(if (normal.saving) R.string.saving else R.string.save))
                }
            }
        },
    ) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // While loading, the list holds only the spinner item, and returning from the builder
            // skips the tabs and fields.
            if (normal.loading) {
                item(content = CharacterEditLayoutSingletons.loadingItem)
                return@LazyColumn
            }
            item {
                PrimaryTabRow(selectedTabIndex = normal.selectedTab) {
                    Tabs.forEachIndexed { index, title ->
                        Tab(
                            selected = index == normal.selectedTab,
                            onClick = { onIntent(CharacterEditUiIntent.SelectTab(index)) },
                            text = { Text(stringResource(title)) },
                        )
                    }
                }
            }
            item {
                // Wraps each new form in ChangeForm, so the tab bodies only build forms and never
                // deal with intents.
                val change: (CharacterEditForm) -> Unit = { onIntent(CharacterEditUiIntent.ChangeForm(it)) }
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    when (normal.selectedTab) {
                        0 -> ProfileTab(normal, onIntent, change)
                        1 -> DialogueTab(normal.form, change)
                        else -> AdvancedTab(normal.form, change)
                    }
                }
            }
        }
    }
    // Drawn after the scaffold; it shows nothing for CharacterEditDialogState.None.
    Dialogs(normal.dialogState, onIntent)
}

@Composable
internal fun LoadingPanel() {
    // Passes the shared content lambda, so no new lambda is created on each composition.
    RpPanel(content = CharacterEditLayoutSingletons.loadingPanelContent)
}

@Composable
private fun ProfileTab(state: CharacterEditUiState.Normal, onIntent: (CharacterEditUiIntent) -> Unit, change: (CharacterEditForm) -> Unit) {
    val form = state.form
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(16.dp)) {
        // The whole 88dp box, including the badge in its corner, is the tap target for choosing an
        // avatar.
        Box(Modifier.size(88.dp).clickable { onIntent(CharacterEditUiIntent.ChooseAvatar) }) {
            val shape = RoundedCornerShape(28)
            val image = state.avatarImage
            if (image != null) {
                Image(image, stringResource(R.string.choose_character_avatar), Modifier.fillMaxSize().clip(shape), contentScale = ContentScale.Crop)
            } else {
                // With no image, the color is picked by id modulo the palette size; for example,
                // id 7 with a 5-color palette gives index 2. The list view model uses the same
                // formula, so a character gets the same color on both screens.
                Surface(Modifier.fillMaxSize(), shape = shape, color = characterAccentColors[(form.id % characterAccentColors.size).toInt()]) {
                    Box(contentAlignment = Alignment.Center) {
                        // Shows the first character of the trimmed name in upper case, or nothing
                        // when the name is blank.
                        Text(form.name.trim().take(1).uppercase(), color = Color.White, style = MaterialTheme.typography.headlineMedium)
                    }
                }
            }
            // A 28dp primary-colored circle pinned to the bottom-right corner holds the edit
            // badge.
            Surface(Modifier.size(28.dp).align(Alignment.BottomEnd), shape = CircleShape, color = MaterialTheme.colorScheme.primary, content = CharacterEditLayoutSingletons.changeAvatarBadge)
        }
        Text(stringResource(R.string.tap_avatar_to_choose), style = MaterialTheme.typography.bodySmall)
    }
    Field(R.string.name, form.name) { change(form.copy(name = it)) }
    // Tags are edited as chips, and every change sends the complete new tag list.
    InlineChipInput(stringResource(R.string.character_tags), form.characterTags, { change(form.copy(characterTags = it)) }, stringResource(R.string.add_tag))
    Field(R.string.character_description, form.description, 3) { change(form.copy(description = it)) }
    Field(R.string.character_note, form.roleplayInstructions, 2) { change(form.copy(roleplayInstructions = it)) }
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp), itemVerticalAlignment = Alignment.CenterVertically) {
        // Non-digits are dropped and at most four digits kept, so the depth stays between 0 and
        // 9999; typing "12a345" stores 1234. An empty field becomes 0, so the field shows 0 again
        // straight away.
        OutlinedTextField(
            form.depthPromptDepth.toString(),
            { change(form.copy(depthPromptDepth = it.filter(Char::isDigit).take(4).toIntOrNull() ?: 0)) },
            Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.character_note_depth)) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true,
        )
        Text(stringResource(R.string.character_note_role), style = MaterialTheme.typography.labelLarge)
        // A chip's index is the role value it writes, so only the chip matching depthPromptRole
        // shows as selected.
        Roles.forEachIndexed { role, label ->
            FilterChip(form.depthPromptRole == role, { change(form.copy(depthPromptRole = role)) }, { Text(stringResource(label)) })
        }
    }
    // First messages keep at least one entry, because remove buttons appear only when the list has
    // two or more items.
    TextList(R.string.character_first_messages, R.string.character_first_message_index, form.firstMessage, 1) { change(form.copy(firstMessage = it)) }
    // The provider choice; null is the empty entry, shown with the follow-global label.
    OptionDropdown(
        CharacterEditLayoutSingletons.modelConfigLabel, CharacterEditLayoutSingletons.modelConfigHelper, stringResource(R.string.follow_global_model), CharacterEditLayoutSingletons.followGlobalModelItem,
        state.providers, form.llmProviderId,
    ) { change(form.copy(llmProviderId = it)) }
    // The form stores "no world book" as 0, while the dropdown uses null for its empty entry. So 0
    // becomes null going in, and null becomes 0 coming back.
    OptionDropdown(
        CharacterEditLayoutSingletons.worldBookLabel, null, stringResource(R.string.none), CharacterEditLayoutSingletons.noWorldBookItem,
        state.worldBooks, form.characterLorebookId.takeIf { it != 0L },
    ) { change(form.copy(characterLorebookId = it ?: 0L)) }
    TextButton(onClick = { onIntent(CharacterEditUiIntent.ManageWorldBooks) }, content = CharacterEditLayoutSingletons.manageWorldBooksButtonContent)
    // Regex scripts are offered only in Edit mode, while world book management shows in both
    // modes.
    if (state.mode == CharacterEditMode.Edit) {
        TextButton(onClick = { onIntent(CharacterEditUiIntent.ManageRegexScripts) }) { Text(stringResource(R.string.regex_script_title)) }
    }
}

@Composable
private fun DialogueTab(form: CharacterEditForm, change: (CharacterEditForm) -> Unit) {
    Field(R.string.character_personality, form.personality, 3) { change(form.copy(personality = it)) }
    Field(R.string.character_scenario, form.scenario, 3) { change(form.copy(scenario = it)) }
    Field(R.string.character_examples_of_dialogue, form.examplesOfDialogue, 4) { change(form.copy(examplesOfDialogue = it)) }
    // Alternate greetings may be emptied completely, since minSize is 0.
    TextList(R.string.character_alternate_greetings, R.string.character_alternate_greeting_index, form.alternateGreetings, 0) {
        change(form.copy(alternateGreetings = it))
    }
}

@Composable
private fun AdvancedTab(form: CharacterEditForm, change: (CharacterEditForm) -> Unit) {
    Field(R.string.character_post_history_instructions, form.postHistoryInstructions, 2) { change(form.copy(postHistoryInstructions = it)) }
    Field(R.string.character_main_prompt_override, form.systemPrompt, 2) { change(form.copy(systemPrompt = it)) }
    Field(R.string.character_creator, form.creator) { change(form.copy(creator = it)) }
    Field(R.string.character_version, form.characterVersion) { change(form.copy(characterVersion = it)) }
    Field(R.string.character_creator_notes, form.creatorNotes, 2) { change(form.copy(creatorNotes = it)) }
    Field(R.string.extensions_json, form.extensionsJson, 3) { change(form.copy(extensionsJson = it)) }
}

@Composable
private fun Field(@StringRes label: Int, value: String, minLines: Int = 1, onChange: (String) -> Unit) {
    // The macro transformation changes only how text is displayed; onChange still receives the raw
    // typed text.
    OutlinedTextField(
        value, onChange, Modifier.fillMaxWidth(), label = { Text(stringResource(label)) },
        visualTransformation = rememberPromptMacroVisualTransformation(), minLines = minLines,
    )
}

// Editable texts with an add action; removing stops at minSize.
@Composable
private fun TextList(@StringRes title: Int, @StringRes itemLabel: Int, items: List<String>, minSize: Int, onChange: (List<String>) -> Unit) {
    // Add appends an empty string, so the new entry appears as a blank field at the end.
    RpSectionHeader(stringResource(title), stringResource(R.string.add)) { onChange(items + "") }
    // Labels are numbered from 1. Editing replaces only that index in a copy, and removing filters
    // that index out, so removing index 1 of [a, b, c] sends [a, c].
    items.forEachIndexed { index, text ->
        OutlinedTextField(
            text,
            { value -> onChange(items.toMutableList().also { it[index] = value }) },
            Modifier.fillMaxWidth(),
            label = { Text(stringResource(itemLabel, index + 1)) },
            minLines = 2,
            trailingIcon = if (items.size > minSize) {
                { IconButton(onClick = { onChange(items.filterIndexed { i, _ -> i != index }) }, content = CharacterEditLayoutSingletons.removeItemIcon) }
            } else {
                null
            },
        )
    }
}

// A read-only field with a menu: emptyItem (id null) first, then the options.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun OptionDropdown(
    label: @Composable () -> Unit,
    supportingText: (@Composable () -> Unit)?,
    emptyLabel: String,
    emptyItem: @Composable () -> Unit,
    options: List<CharacterEditOption>,
    selectedId: Long?,
    onSelect: (Long?) -> Unit,
) {
    // Remembered only across recompositions, so the menu starts closed each time this composable
    // enters the composition.
    var expanded by remember { mutableStateOf(false) }
    ExposedDropdownMenuBox(expanded, { expanded = it }) {
        // Shows the selected option's label, or emptyLabel when selectedId is null or matches none
        // of the options.
        OutlinedTextField(
            options.find { it.id == selectedId }?.let { optionLabel(it) } ?: emptyLabel,
            {},
            Modifier.fillMaxWidth().menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable),
            readOnly = true,
            label = label,
            supportingText = supportingText,
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded) },
        )
        // Dismissing from outside only closes the menu and selects nothing.
        ExposedDropdownMenu(expanded, { expanded = false }) {
            // Each choice closes the menu first, then reports null for the empty entry or the
            // option's id.
            DropdownMenuItem(text = emptyItem, onClick = { expanded = false; onSelect(null) })
            options.forEach { option ->
                DropdownMenuItem(text = { Text(optionLabel(option)) }, onClick = { expanded = false; onSelect(option.id) })
            }
        }
    }
}

@Composable
private fun optionLabel(option: CharacterEditOption): String {
    // A blank name falls back to a generic label, and a disabled option's name is wrapped in the
    // disabled format string.
    val name = option.name.ifBlank { stringResource(R.string.unnamed_model_config) }
    return if (option.enabled) name else stringResource(R.string.disabled_model_config_format, name)
}

@Composable
private fun Dialogs(dialog: CharacterEditDialogState, onIntent: (CharacterEditUiIntent) -> Unit) {
    // One dismiss action shared by every dialog, including taps outside the dialog.
    val dismiss = { onIntent(CharacterEditUiIntent.DismissDialog) }
    when (dialog) {
        CharacterEditDialogState.None -> Unit
        CharacterEditDialogState.UnsavedChanges -> AppDangerDialog(
            dismiss, stringResource(R.string.unsaved_changes_title), stringResource(R.string.unsaved_changes_message),
            stringResource(R.string.discard_changes), { onIntent(CharacterEditUiIntent.ConfirmDiscardChanges) }, stringResource(R.string.cancel),
        )
        is CharacterEditDialogState.Delete -> if (dialog.withWorldBook) {
            // With a world book there are three choices: delete both, delete only the character,
            // or cancel.
            AlertDialog(
                onDismissRequest = dismiss,
                title = { Text(stringResource(R.string.delete_character_with_world_book_title)) },
                text = { Text(stringResource(R.string.delete_character_with_world_book_message)) },
                confirmButton = {
                    TextButton(onClick = { onIntent(CharacterEditUiIntent.ConfirmDelete(true)) }) {
                        Text(stringResource(R.string.delete_character_and_world_book), color = MaterialTheme.colorScheme.error)
                    }
                },
                dismissButton = {
                    Row {
                        TextButton(onClick = dismiss) { Text(stringResource(R.string.cancel)) }
                        TextButton(onClick = { onIntent(CharacterEditUiIntent.ConfirmDelete(false)) }) { Text(stringResource(R.string.delete_character_only)) }
                    }
                },
            )
        } else {
            // Without a world book, confirming always sends ConfirmDelete(false).
            AppDangerDialog(
                dismiss, stringResource(R.string.delete_character_title), stringResource(R.string.delete_character_message),
                stringResource(R.string.delete), { onIntent(CharacterEditUiIntent.ConfirmDelete(false)) }, stringResource(R.string.cancel),
            )
        }
    }
}
