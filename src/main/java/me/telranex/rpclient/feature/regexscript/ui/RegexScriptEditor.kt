/*
 * Draws the full-screen editor for one draft script in five panels: basic fields and placements,
 * find/replace patterns and trim strings, switches, macro mode and depth bounds, and a test area.
 * The editor keeps no state of its own. Each field edit sends ChangeDraft with a copy of the whole
 * draft, and the screen redraws from the view model's new state. Save, Run test and back only emit
 * intents, and validation and test results come back through RegexScriptEditorState.
 */
package me.telranex.rpclient.feature.regexscript.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import me.telranex.rpclient.R
import me.telranex.rpclient.feature.regexscript.presentation.RegexScriptEditorState
import me.telranex.rpclient.feature.regexscript.presentation.RegexScriptUiIntent
import me.telranex.rpclient.feature.regexscript.ui.RegexScriptLayoutSingletons as Lambdas
import me.telranex.rpclient.libs.regex.RegexScript
import me.telranex.rpclient.ui.widgets.AppTopBar
import me.telranex.rpclient.ui.widgets.InlineChipInput
import me.telranex.rpclient.ui.widgets.RpPanel
import me.telranex.rpclient.ui.widgets.RpSectionHeader

/** Names of the find-pattern macro modes (RegexScript.substituteRegex 0, 1, 2); no string ids exist for them. */
private val MACRO_MODES = listOf("None", "Raw", "Escaped")

/** Edits a draft script and test-runs it on sample text; Save stores it when it is valid. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun RegexScriptEditor(editor: RegexScriptEditorState, emitIntent: (RegexScriptUiIntent) -> Unit) {
    val draft = editor.draft
    // Each control copies the current draft with one field changed, so a field shows its new value
    // only after the state returns.
    val change = { script: RegexScript -> emitIntent(RegexScriptUiIntent.ChangeDraft(script)) }
    Scaffold(
        topBar = {
            AppTopBar(stringResource(R.string.regex_editor_title), { emitIntent(RegexScriptUiIntent.DismissEditor) }) {
                // Saving doesn't close the editor here; the view model closes it only when
                // validation passes.
                TextButton(onClick = { emitIntent(RegexScriptUiIntent.SaveEditor) }) { Text(stringResource(R.string.save)) }
            }
        },
    ) { padding ->
        Column(
            Modifier.padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // errorArg is empty for most refusals; for a pattern that won't compile it holds the
            // exception message.
            editor.errorRes?.let { Text(stringResource(it, editor.errorArg), color = MaterialTheme.colorScheme.error) }
            RpPanel {
                RpSectionHeader(stringResource(R.string.regex_section_basic))
                TextInput(R.string.regex_script_name, draft.name) { change(draft.copy(name = it)) }
                Text(stringResource(R.string.regex_placements), style = MaterialTheme.typography.labelLarge)
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Each entry pairs a placement, whose value is stored in draft.placement, with
                    // a string id for its label.
                    PLACEMENT_LABELS.forEach { (placement, label) ->
                        val selected = placement.value in draft.placement
                        // Clicking removes or adds the value. Unselecting the last chip leaves an
                        // empty list, which SaveEditor refuses as regex_placement_required.
                        FilterChip(
                            selected = selected,
                            onClick = {
                                change(draft.copy(placement = if (selected) draft.placement - placement.value else draft.placement + placement.value))
                            },
                            label = { Text(stringResource(label)) },
                            leadingIcon = if (selected) ({ Lambdas.checkIcon(currentComposer, 0) }) else null,
                        )
                    }
                }
            }
            RpPanel {
                RpSectionHeader(stringResource(R.string.regex_section_expressions))
                // Both patterns are shown in a monospace font.
                TextInput(R.string.regex_find_regex, draft.scriptRegex, monospace = true) { change(draft.copy(scriptRegex = it)) }
                TextInput(R.string.regex_replace_string, draft.replaceRegex, monospace = true) { change(draft.copy(replaceRegex = it)) }
                // The chip widget returns the whole new list, and that list replaces trimStrings.
                InlineChipInput(
                    title = stringResource(R.string.regex_trim_strings),
                    chips = draft.trimStrings,
                    onChipsChanged = { change(draft.copy(trimStrings = it)) },
                    addLabel = stringResource(R.string.add),
                )
            }
            RpPanel {
                RpSectionHeader(stringResource(R.string.regex_section_switches))
                // The switch shows enabled, so its value is stored inverted in disabled.
                SwitchRow(R.string.regex_enabled, !draft.disabled) { change(draft.copy(disabled = !it)) }
                SwitchRow(R.string.regex_markdown_only, draft.markdownOnly) { change(draft.copy(markdownOnly = it)) }
                SwitchRow(R.string.regex_prompt_only, draft.promptOnly) { change(draft.copy(promptOnly = it)) }
                SwitchRow(R.string.regex_run_on_edit, draft.runOnEdit) { change(draft.copy(runOnEdit = it)) }
            }
            RpPanel {
                RpSectionHeader(stringResource(R.string.regex_section_advanced))
                Text(stringResource(R.string.regex_find_macro_mode), style = MaterialTheme.typography.labelLarge)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The index in MACRO_MODES is the stored substituteRegex. Any mode but 0 skips
                    // the compile check when saving.
                    MACRO_MODES.forEachIndexed { mode, label ->
                        FilterChip(draft.substituteRegex == mode, { change(draft.copy(substituteRegex = mode)) }, { Text(label) })
                    }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // An empty field clears a bound, and a min above the max is refused on save.
                    DepthField(Lambdas.minDepthText, draft.minDepth, Modifier.weight(1f)) { change(draft.copy(minDepth = it)) }
                    DepthField(Lambdas.maxDepthText, draft.maxDepth, Modifier.weight(1f)) { change(draft.copy(maxDepth = it)) }
                }
            }
            RpPanel {
                RpSectionHeader(stringResource(R.string.regex_test_title))
                // The sample text lives in the editor state, not in the draft, so it is never
                // saved with the script.
                OutlinedTextField(
                    editor.testInput,
                    { emitIntent(RegexScriptUiIntent.ChangeTestInput(it)) },
                    Modifier.fillMaxWidth(),
                    label = { Lambdas.testInputText(currentComposer, 0) },
                )
                // The test runs the current unsaved draft, so edits can be tried before saving.
                Button(onClick = { emitIntent(RegexScriptUiIntent.RunTest) }) { Lambdas.runTestButtonContent(currentComposer, 0) }
                // The engine's exception message goes through the same string as the save-time
                // pattern error.
                editor.testError?.let { Text(stringResource(R.string.regex_pattern_invalid, it), color = MaterialTheme.colorScheme.error) }
                if (editor.testMatched) Text(stringResource(R.string.regex_matched), color = MaterialTheme.colorScheme.primary)
                // Shown after each test that didn't throw. It is read-only, and its value change
                // is ignored.
                editor.testOutput?.let {
                    OutlinedTextField(it, {}, Modifier.fillMaxWidth(), readOnly = true, label = { Lambdas.testOutputText(currentComposer, 0) })
                }
            }
        }
    }
}

@Composable
private fun TextInput(label: Int, value: String, monospace: Boolean = false, onChange: (String) -> Unit) {
    // A single full-width field. Monospace is used for patterns and the larger body style for
    // plain text.
    OutlinedTextField(
        value,
        onChange,
        Modifier.fillMaxWidth(),
        label = { Text(stringResource(label)) },
        textStyle = if (monospace) MaterialTheme.typography.bodyMedium.copy(fontFamily = FontFamily.Monospace) else MaterialTheme.typography.bodyLarge,
    )
}

@Composable
private fun SwitchRow(label: Int, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The label takes the free width, so the switch sits at the end of the row.
        Text(stringResource(label), Modifier.weight(1f))
        Switch(checked, onChange)
    }
}

/** Digits only; an empty field is no bound. */
@Composable
private fun DepthField(label: ComposableLambda, value: Int?, modifier: Modifier, onChange: (Int?) -> Unit) {
    OutlinedTextField(
        value?.toString().orEmpty(),
        { text -> if (text.all(Char::isDigit)) onChange(text.toIntOrNull()) },
        modifier,
        label = { label(currentComposer, 0) },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        singleLine = true,
    )
}
