/*
 * Draws the entry editor from a UI state and turns every user action into an intent for the
 * caller. Each control edits by copying the whole form with one field changed and sending it as
 * ChangeForm, so the screen keeps no form state of its own; only the position menu's open flag is
 * local. Which fields appear follows the form: role chips for the at-depth position and an outlet
 * name for the outlet position. Numbers are checked with the form's own rules to mark errors, and
 * the delete question is drawn when the state asks for it.
 */
package me.telranex.rpclient.feature.worldbookentryedit.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import me.telranex.rpclient.R
import me.telranex.rpclient.feature.worldbookentryedit.model.WorldBookEntryEditForm
import me.telranex.rpclient.feature.worldbookentryedit.presentation.WorldBookEntryEditMode
import me.telranex.rpclient.feature.worldbookentryedit.presentation.WorldBookEntryEditUiIntent
import me.telranex.rpclient.feature.worldbookentryedit.presentation.WorldBookEntryEditUiState
import me.telranex.rpclient.ui.dialog.AppDangerDialog
import me.telranex.rpclient.ui.widgets.AppTopBar
import me.telranex.rpclient.ui.widgets.InlineChipInput
import me.telranex.rpclient.ui.widgets.RpPageTitle
import me.telranex.rpclient.ui.widgets.RpPanel
import me.telranex.rpclient.ui.widgets.RpSectionHeader

// Stored codes are the list indexes: position 0-7, selectiveLogic 0-3, role 0-2.
private val Positions = listOf(
    R.string.position_before_char, R.string.position_after_char, R.string.position_an_top, R.string.position_an_bottom,
    R.string.position_at_depth, R.string.position_example_top, R.string.position_example_bottom, R.string.position_outlet,
)
/**
 * Each logic code pairs a chip label with the helper text shown under the chips for the selected
 * code.
 */
private val Logics = listOf(
    R.string.logic_and_any to R.string.logic_and_any_helper, R.string.logic_not_all to R.string.logic_not_all_helper,
    R.string.logic_not_any to R.string.logic_not_any_helper, R.string.logic_and_all to R.string.logic_and_all_helper,
)
/**
 * Role codes 0-2 follow the same index order; role chips only appear for the at-depth position.
 */
private val Roles = listOf(R.string.role_system, R.string.role_user, R.string.role_assistant)
/**
 * Indexes into Positions that turn on the role chips (4) and the outlet name field (7).
 */
private const val POSITION_AT_DEPTH = 4
private const val POSITION_OUTLET = 7

@Composable
fun WorldBookEntryEditLayout(
    state: WorldBookEntryEditUiState,
    onEvent: (WorldBookEntryEditUiIntent) -> Unit,
) {
    // A finished screen keeps drawing its last state with a do-nothing handler, so the page stays
    // visible but sends no more intents while it closes. A Finished that wraps another Finished
    // just recurses until it reaches Normal or None.
    if (state is WorldBookEntryEditUiState.Finished) return WorldBookEntryEditLayout(state.previous) {}
    // The None state draws nothing, not even a back handler.
    if (state !is WorldBookEntryEditUiState.Normal) return
    // System back sends the same Back intent as the top bar arrow, so the intent handler decides
    // how to leave.
    BackHandler { onEvent(WorldBookEntryEditUiIntent.Back) }
    val form = state.form
    // Shared sender for every field edit; each caller passes the full copied form.
    val change = { f: WorldBookEntryEditForm -> onEvent(WorldBookEntryEditUiIntent.ChangeForm(f)) }
    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        AppTopBar(
            title = stringResource(
                if (state.mode == WorldBookEntryEditMode.Create) R.string.create_world_book_entry else R.string.edit_world_book_entry,
            ),
            onBack = { onEvent(WorldBookEntryEditUiIntent.Back) },
            actions = {
                if (state.mode == WorldBookEntryEditMode.Edit) {
                    // Delete is offered only in Edit mode and sends DeleteClick; ConfirmDelete
                    // comes only from the dialog at the end.
                    IconButton(onClick = { onEvent(WorldBookEntryEditUiIntent.DeleteClick) }, content = deleteIcon)
                }
            },
        )
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(horizontal = 18.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            contentPadding = PaddingValues(bottom = 24.dp),
        ) {
            item {
                // The title follows the typed name as it changes and shows a placeholder while the
                // name is blank.
                RpPageTitle(
                    title = form.name.ifBlank { stringResource(R.string.unnamed_entry) },
                    subtitle = stringResource(R.string.world_book_entry_editor_subtitle),
                )
            }
            // An Edit screen that is busy while the form still has entryId 0 has not received its
            // entry yet, so only the title and a loading item are shown, and the return stops the
            // rest of the list from being built. Create mode never takes this branch, so a busy
            // save there keeps the fields visible.
            if (state.busy && form.entryId == 0L && state.mode == WorldBookEntryEditMode.Edit) {
                item(content = loadingItem)
                return@LazyColumn
            }
            item {
                RpPanel {
                    // Name and content take free text; the content field starts five lines tall.
                    TextInput(R.string.entry_name, form.name) { change(form.copy(name = it)) }
                    OutlinedTextField(
                        value = form.content,
                        onValueChange = { change(form.copy(content = it)) },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(stringResource(R.string.entry_content)) },
                        minLines = 5,
                        shape = RoundedCornerShape(12.dp),
                    )
                    SwitchRow(R.string.entry_constant, R.string.entry_constant_desc, form.constant) { change(form.copy(constant = it)) }
                    SwitchRow(R.string.entry_disabled, R.string.entry_disabled_desc, form.disabled) { change(form.copy(disabled = it)) }
                }
            }
            item {
                RpPanel {
                    Chips(R.string.primary_keywords, form.primaryKeys, R.string.add_keyword) { change(form.copy(primaryKeys = it)) }
                    Text(stringResource(R.string.entry_logic), style = MaterialTheme.typography.titleSmall)
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // One chip per logic code; tapping a chip writes its index as
                        // selectiveLogic, and the check icon marks the current one.
                        Logics.forEachIndexed { i, (title, _) ->
                            val selected = form.selectiveLogic == i
                            FilterChip(
                                selected = selected,
                                onClick = { change(form.copy(selectiveLogic = i)) },
                                label = { Text(stringResource(title)) },
                                leadingIcon = if (selected) logicCheckIcon else null,
                            )
                        }
                    }
                    // Shows the helper for the chosen logic; a code outside 0-3 gets no helper
                    // instead of a crash.
                    Logics.getOrNull(form.selectiveLogic)?.let { Hint(it.second) }
                    Chips(R.string.secondary_keywords, form.secondaryKeys, R.string.add_keyword) { change(form.copy(secondaryKeys = it)) }
                    Chips(R.string.categories, form.categories, R.string.add_category) { change(form.copy(categories = it)) }
                }
            }
            item {
                RpPanel {
                    // The dropdown reports the picked index, which becomes the stored position
                    // code.
                    PositionField(form.position) { change(form.copy(position = it)) }
                    // Role chips exist only for the at-depth position; switching away hides them
                    // but leaves form.role as it was.
                    if (form.position == POSITION_AT_DEPTH) {
                        Text(stringResource(R.string.entry_role), style = MaterialTheme.typography.titleSmall)
                        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            Roles.forEachIndexed { i, title ->
                                FilterChip(
                                    selected = form.role == i,
                                    onClick = { change(form.copy(role = i)) },
                                    label = { Text(stringResource(title)) },
                                    leadingIcon = if (form.role == i) roleCheckIcon else null,
                                )
                            }
                        }
                    }
                    // The outlet name shows only for the outlet position, and like role it keeps
                    // its text while hidden.
                    if (form.position == POSITION_OUTLET) {
                        TextInput(R.string.entry_outlet, form.outletName) { change(form.copy(outletName = it)) }
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        // Order and depth share the row width equally; each turns red when its
                        // form check fails, e.g. a depth of "-1".
                        NumberInput(R.string.entry_order, form.order, !form.orderValid, Modifier.weight(1f)) { change(form.copy(order = it)) }
                        NumberInput(R.string.entry_depth, form.depth, !form.depthValid, Modifier.weight(1f)) { change(form.copy(depth = it)) }
                    }
                    // Probability is marked when it is outside 0-100 or not a whole number.
                    NumberInput(R.string.entry_probability, form.probability, !form.probabilityValid) { change(form.copy(probability = it)) }
                    Hint(R.string.entry_probability_helper)
                    // Scan depth may be left blank for unset; only typed text that is not a count
                    // of 0 or more is marked.
                    OptionalInput(R.string.entry_scan_depth, form.scanDepth) { change(form.copy(scanDepth = it)) }
                    // Unset (null) shows as off, and any toggle stores an explicit true or false,
                    // so this screen cannot set the value back to null.
                    SwitchRow(R.string.entry_case_sensitive, null, form.caseSensitive == true) { change(form.copy(caseSensitive = it)) }
                    SwitchRow(R.string.entry_whole_words, null, form.matchWholeWords == true) { change(form.copy(matchWholeWords = it)) }
                    SwitchRow(R.string.entry_ignore_budget, null, form.ignoreBudget) { change(form.copy(ignoreBudget = it)) }
                }
            }
            item {
                RpPanel {
                    RpSectionHeader(stringResource(R.string.entry_inclusion_group))
                    TextInput(R.string.entry_group_name, form.group) { change(form.copy(group = it)) }
                    // Group weight is one of the blank-allowed counts, even though a new form
                    // starts it at "100".
                    OptionalInput(R.string.entry_group_weight, form.groupWeight) { change(form.copy(groupWeight = it)) }
                    // Override and scoring switches carry helper text, while the recursion and
                    // scope switches below pass null and show only a title.
                    SwitchRow(R.string.entry_group_override, R.string.entry_group_override_desc, form.groupOverride) {
                        change(form.copy(groupOverride = it))
                    }
                    SwitchRow(R.string.entry_use_group_scoring, R.string.entry_use_group_scoring_desc, form.useGroupScoring) {
                        change(form.copy(useGroupScoring = it))
                    }
                }
            }
            item {
                RpPanel {
                    RpSectionHeader(stringResource(R.string.entry_timing_recursion))
                    SwitchRow(R.string.entry_prevent_recursion, null, form.preventRecursion) { change(form.copy(preventRecursion = it)) }
                    SwitchRow(R.string.entry_delay_until_recursion, null, form.delayUntilRecursion) {
                        change(form.copy(delayUntilRecursion = it))
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        // Sticky, cooldown and delay split one row into equal thirds, and each of
                        // them may be blank.
                        OptionalInput(R.string.entry_sticky, form.sticky, Modifier.weight(1f)) { change(form.copy(sticky = it)) }
                        OptionalInput(R.string.entry_cooldown, form.cooldown, Modifier.weight(1f)) { change(form.copy(cooldown = it)) }
                        OptionalInput(R.string.entry_delay, form.delay, Modifier.weight(1f)) { change(form.copy(delay = it)) }
                    }
                }
            }
            item {
                RpPanel {
                    RpSectionHeader(stringResource(R.string.entry_matching_scope))
                    // A single hint introduces the six scope switches, and each switch maps to one
                    // matchX flag on the form.
                    Hint(R.string.entry_matching_scope_desc)
                    SwitchRow(R.string.entry_match_persona_description, null, form.matchPersonaDescription) {
                        change(form.copy(matchPersonaDescription = it))
                    }
                    SwitchRow(R.string.entry_match_description, null, form.matchCharacterDescription) {
                        change(form.copy(matchCharacterDescription = it))
                    }
                    SwitchRow(R.string.entry_match_personality, null, form.matchCharacterPersonality) {
                        change(form.copy(matchCharacterPersonality = it))
                    }
                    SwitchRow(R.string.entry_match_character_note, null, form.matchCharacterDepthPrompt) {
                        change(form.copy(matchCharacterDepthPrompt = it))
                    }
                    SwitchRow(R.string.entry_match_scenario, null, form.matchScenario) { change(form.copy(matchScenario = it)) }
                    SwitchRow(R.string.entry_match_creator_notes, null, form.matchCreatorNotes) { change(form.copy(matchCreatorNotes = it)) }
                }
            }
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Cancel sends the same Back intent as the arrow, and both buttons are
                    // disabled while busy, so no second Save is sent from here while one runs.
                    OutlinedButton(
                        onClick = { onEvent(WorldBookEntryEditUiIntent.Back) },
                        modifier = Modifier.weight(1f),
                        enabled = !state.busy,
                        content = cancelButtonContent,
                    )
                    Button(
                        onClick = { onEvent(WorldBookEntryEditUiIntent.Save) },
                        modifier = Modifier.weight(1f),
                        enabled = !state.busy,
                    ) {
                        // The label changes to the saving text while busy; busy also covers
                        // loading, but this row is reached only when the loading branch above did
                        // not return.
                        Text(stringResource(if (state.busy) R.string.saving else R.string.save))
                    }
                }
            }
        }
    }
    // Shown whenever the state asks for the delete question; dismissing sends DismissDialog and
    // confirming sends ConfirmDelete.
    if (state.deleteConfirm) {
        AppDangerDialog(
            onDismissRequest = { onEvent(WorldBookEntryEditUiIntent.DismissDialog) },
            title = stringResource(R.string.delete_world_book_entry_title),
            text = stringResource(R.string.delete_world_book_entry_message),
            confirmText = stringResource(R.string.delete),
            onConfirm = { onEvent(WorldBookEntryEditUiIntent.ConfirmDelete) },
            dismissText = stringResource(R.string.cancel),
        )
    }
}

/**
 * A panel holding the loading content, visible to other files in this module.
 */
@Composable
internal fun LoadingPanel() {
    RpPanel(content = loadingPanelContent)
}

@Composable
private fun PositionField(position: Int, onSelect: (Int) -> Unit) {
    // Only the menu's open flag is kept here; the selected value always comes from the form.
    var expanded by remember { mutableStateOf(false) }
    Box {
        // Shows the label for the current code, and a code outside 0-7 falls back to the first
        // label, e.g. 9 reads as position 0 while the form keeps 9 until another position is
        // picked.
        OutlinedTextField(
            value = stringResource(Positions.getOrElse(position) { Positions[0] }),
            onValueChange = {},
            modifier = Modifier.fillMaxWidth(),
            readOnly = true,
            label = positionLabel,
            shape = RoundedCornerShape(12.dp),
        )
        // The read-only field would swallow taps; this cover opens the menu instead.
        Box(Modifier.matchParentSize().clickable { expanded = true })
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // Picking an item closes the menu first and then reports its index.
            Positions.forEachIndexed { i, title ->
                DropdownMenuItem(text = { Text(stringResource(title)) }, onClick = { expanded = false; onSelect(i) })
            }
        }
    }
}

@Composable
private fun Chips(title: Int, chips: List<String>, addLabel: Int, onChange: (List<String>) -> Unit) {
    // Title and add label arrive as string resource ids and are resolved here; chip list edits go
    // straight back through onChange.
    InlineChipInput(stringResource(title), chips, onChange, stringResource(addLabel))
}

/**
 * A title with an optional helper below it and a switch at the end; the text column takes all the
 * spare width.
 */
@Composable
private fun SwitchRow(title: Int, desc: Int?, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(stringResource(title), style = MaterialTheme.typography.bodyMedium)
            desc?.let { Hint(it) }
        }
        Switch(checked = checked, onCheckedChange = onChange)
    }
}

/**
 * Small muted text from a string resource, used for helpers under fields and switches.
 */
@Composable
private fun Hint(text: Int) {
    Text(stringResource(text), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
}

/**
 * Single-line text field with a resource label, for names and other free text.
 */
@Composable
private fun TextInput(label: Int, value: String, onChange: (String) -> Unit) {
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(stringResource(label)) },
        singleLine = true,
        shape = RoundedCornerShape(12.dp),
    )
}

/**
 * Number-keyboard field that passes any typed text through unchanged; the caller supplies isError,
 * so checking stays with the form.
 */
@Composable
private fun NumberInput(label: Int, value: String, isError: Boolean, modifier: Modifier = Modifier.fillMaxWidth(), onChange: (String) -> Unit) {
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        modifier = modifier,
        label = { Text(stringResource(label)) },
        isError = isError,
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        shape = RoundedCornerShape(12.dp),
    )
}

/** A count that may be left blank (unset). */
@Composable
private fun OptionalInput(label: Int, value: String, modifier: Modifier = Modifier.fillMaxWidth(), onChange: (String) -> Unit) =
    NumberInput(label, value, !WorldBookEntryEditForm.optionalValid(value), modifier, onChange)

@Preview
@Composable
private fun WorldBookEntryEditLayoutPreview() = previewLayout()
