/*
 * Draws the provider editor as one scrolling column of panels built from the Normal state, and
 * reports each user action through onIntent instead of changing anything itself. Field edits copy
 * the current form and send the copy, while credential, editor, model query, OpenRouter preset,
 * test, save and delete controls send their own intents. The text editor, model picker and delete
 * confirmation dialogs are drawn after the column whenever their part of the state is set. Small
 * private helpers give labels, hints, chips, switches, sliders and JSON previews one shared look.
 */
package me.telranex.rpclient.feature.llmprovideredit.ui

import androidx.annotation.StringRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.DeleteOutline
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import me.telranex.rpclient.R
import me.telranex.rpclient.feature.llmprovideredit.model.LLMProviderEditCredentialAction
import me.telranex.rpclient.feature.llmprovideredit.model.LLMProviderEditForm
import me.telranex.rpclient.feature.llmprovideredit.presentation.LLMProviderEditEditorKind
import me.telranex.rpclient.feature.llmprovideredit.presentation.LLMProviderEditEditorState
import me.telranex.rpclient.feature.llmprovideredit.presentation.LLMProviderEditMode
import me.telranex.rpclient.feature.llmprovideredit.presentation.LLMProviderEditModelQueryState
import me.telranex.rpclient.feature.llmprovideredit.presentation.LLMProviderEditTestState
import me.telranex.rpclient.feature.llmprovideredit.presentation.LLMProviderEditUiIntent
import me.telranex.rpclient.feature.llmprovideredit.presentation.LLMProviderEditUiState
import me.telranex.rpclient.feature.llmproviderlist.ui.ProviderDeleteDialog
import me.telranex.rpclient.libs.core.ActivityPreview
import me.telranex.rpclient.libs.llm.catalog.LLMModelInfo
import me.telranex.rpclient.libs.llm.model.LLMProviderProtocol
import me.telranex.rpclient.libs.llm.model.LLMProviderType
import me.telranex.rpclient.libs.prompt.PromptPostProcessingMode
import me.telranex.rpclient.ui.widgets.AppTopBar
import me.telranex.rpclient.ui.widgets.RpPanel
import me.telranex.rpclient.ui.widgets.RpSectionHeader

/**
 * Short name for the holder of shared content lambdas, so repeated labels, icons and button
 * contents reuse one instance.
 */
private typealias Lambdas = LLMProviderEditLayoutSingletons

/**
 * Each pair is a label resource and the temperature it sets. A chip shows as selected only on an
 * exact match with form.temperature, so 0.7 selects Balanced while 0.71 selects none.
 */
private val TEMPERATURE_PRESETS = listOf(
    R.string.parameter_preset_precise to 0.3f,
    R.string.parameter_preset_balanced to 0.7f,
    R.string.parameter_preset_creative to 1.0f,
)
/**
 * Top P presets pair a label with a value between 0.8 and 1, matched exactly against form.topP
 * like the temperature presets.
 */
private val TOP_P_PRESETS = listOf(
    R.string.parameter_preset_topp_focused to 0.8f,
    R.string.parameter_preset_topp_balanced to 0.9f,
    R.string.parameter_preset_topp_rich to 0.95f,
    R.string.parameter_preset_topp_full to 1f,
)
/**
 * Token presets are Ints compared with the parsed text of the field, so "1024" selects the 1024
 * chip and text that is not a number selects none.
 */
private val MAX_TOKEN_PRESETS = listOf(512, 1024, 2048, 4096, 8192)
/**
 * Context presets double at each step, from 8192 up to 131072.
 */
private val CONTEXT_TOKEN_PRESETS = listOf(8192, 16384, 32768, 65536, 131072)

/**
 * Renders any editor state, drawing a body only for Normal. It keeps no state of its own apart
 * from the scroll position, and each user action leaves through onIntent.
 */
@Composable
fun LLMProviderEditLayout(
    state: LLMProviderEditUiState,
    onIntent: (LLMProviderEditUiIntent) -> Unit,
) {
    // Any other state gives null here; the top bar is still drawn, but the body returns early
    // further down.
    val normal = state as? LLMProviderEditUiState.Normal
    // False for any state that is not Normal, so such states get the create title and no delete
    // button.
    val editing = normal?.mode == LLMProviderEditMode.Edit
    Scaffold(
        topBar = {
            AppTopBar(
                stringResource(if (editing) R.string.edit_model_title else R.string.create_model_title),
                { onIntent(LLMProviderEditUiIntent.Back) },
            ) {
                // Delete is offered only when an existing provider is being edited; save is always
                // shown.
                if (editing) {
                    IconButton(onClick = { onIntent(LLMProviderEditUiIntent.DeleteClick) }) {
                        Icon(Icons.Rounded.DeleteOutline, contentDescription = stringResource(R.string.delete))
                    }
                }
                IconButton(onClick = { onIntent(LLMProviderEditUiIntent.Save) }) {
                    Icon(Icons.Rounded.Check, contentDescription = stringResource(R.string.save))
                }
            }
        },
    ) { padding ->
        if (normal == null) return@Scaffold
        val form = normal.form
        // Every field callback below passes a form.copy with one field changed, so the whole form
        // travels in each UpdateForm intent.
        val update = { changed: LLMProviderEditForm -> onIntent(LLMProviderEditUiIntent.UpdateForm(changed)) }
        // The Scaffold padding comes before verticalScroll so the scrolling area starts below the
        // top bar. The 16 dp padding comes after it, so that padding scrolls with the content.
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Text(
                stringResource(if (editing) R.string.edit_model_subtitle else R.string.create_model_subtitle),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            RpPanel {
                RpSectionHeader(stringResource(R.string.basic_info))
                Field(form.displayName, R.string.name) { update(form.copy(displayName = it)) }
                Label(R.string.provider_type)
                // A type change is sent as its own intent rather than as a form copy, so its
                // effect on other fields is decided where the intent is handled.
                ChoiceChips(LLMProviderType.entries, form.providerType, { it.name }) {
                    onIntent(LLMProviderEditUiIntent.SelectProviderType(it))
                }
                Label(R.string.protocol)
                // The protocol can be set separately from the type, so a type can be paired with a
                // protocol other than its default.
                ChoiceChips(LLMProviderProtocol.entries, form.protocol, { it.name }) { update(form.copy(protocol = it)) }
                Field(form.defaultApiUrl, R.string.base_url) { update(form.copy(defaultApiUrl = it)) }
                Credential(form, onIntent)
            }
            RpPanel {
                RpSectionHeader(stringResource(R.string.model_provider_title))
                OutlinedTextField(
                    form.defaultModelName,
                    { update(form.copy(defaultModelName = it)) },
                    Modifier.fillMaxWidth(),
                    label = Lambdas.modelNameLabel,
                    supportingText = { Text(stringResource(R.string.model_manual_input_hint)) },
                    singleLine = true,
                )
                // Querying replaces the query button with a cancel row. Every other case keeps the
                // query button, and Failed also shows its error above it.
                when (val query = normal.modelQuery) {
                    LLMProviderEditModelQueryState.Querying -> Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(stringResource(R.string.querying_models), Modifier.weight(1f))
                        TextButton(onClick = { onIntent(LLMProviderEditUiIntent.CancelModelQuery) }) {
                            Text(stringResource(R.string.cancel_model_query))
                        }
                    }
                    else -> {
                        if (query is LLMProviderEditModelQueryState.Failed) {
                            ErrorText("${stringResource(query.reason)}: ${query.message}")
                        }
                        TextButton(onClick = { onIntent(LLMProviderEditUiIntent.QueryModels) }) {
                            Text(stringResource(R.string.query_models))
                        }
                    }
                }
            }
            RpPanel {
                RpSectionHeader(stringResource(R.string.generation_parameters))
                SwitchRow(stringResource(R.string.provider_send_temperature), form.sendTemperature) { update(form.copy(sendTemperature = it)) }
                // The temperature slider spans 0 to 2, and the switch above decides whether the
                // value is sent at all.
                ParameterSlider(
                    R.string.temperature, R.string.parameter_temperature_desc, form.temperature, 2f,
                    R.string.parameter_temp_min_label, R.string.parameter_temp_max_label,
                ) { update(form.copy(temperature = it)) }
                // find returns null when the temperature matches no preset exactly, which leaves
                // every chip unselected.
                ChoiceChips(TEMPERATURE_PRESETS, TEMPERATURE_PRESETS.find { it.second == form.temperature }, { stringResource(it.first) }) {
                    update(form.copy(temperature = it.second))
                }
                SwitchRow(stringResource(R.string.provider_send_top_p), form.sendTopP) { update(form.copy(sendTopP = it)) }
                // Top P uses a range of 0 to 1, with its own send switch above it.
                ParameterSlider(
                    R.string.top_p, R.string.parameter_top_p_desc, form.topP, 1f,
                    R.string.parameter_topp_min_label, R.string.parameter_topp_max_label,
                ) { update(form.copy(topP = it)) }
                ChoiceChips(TOP_P_PRESETS, TOP_P_PRESETS.find { it.second == form.topP }, { stringResource(it.first) }) {
                    update(form.copy(topP = it.second))
                }
                // number only picks a numeric keyboard; the field still accepts any text.
                Field(form.maxTokens, R.string.max_tokens, R.string.parameter_max_tokens_desc, number = true) { update(form.copy(maxTokens = it)) }
                // toIntOrNull picks the chip to highlight: "2048" selects 2048, while "" or "2048
                // " selects none. Tapping a chip writes its number back as text.
                ChoiceChips(MAX_TOKEN_PRESETS, form.maxTokens.toIntOrNull(), { it.toString() }) { update(form.copy(maxTokens = it.toString())) }
                Field(form.contextTokens, R.string.model_context_tokens, R.string.parameter_context_tokens_desc, number = true) {
                    update(form.copy(contextTokens = it))
                }
                ChoiceChips(CONTEXT_TOKEN_PRESETS, form.contextTokens.toIntOrNull(), { it.toString() }) {
                    update(form.copy(contextTokens = it.toString()))
                }
                // The reserve percent is also kept as text; the numeric keyboard is the only guide
                // to its format.
                Field(form.tokenEstimateReservePercent, R.string.token_estimate_reserve, R.string.token_estimate_reserve_description, number = true) {
                    update(form.copy(tokenEstimateReservePercent = it))
                }
            }
            RpPanel {
                RpSectionHeader(stringResource(R.string.prompt_post_processing_provider_title))
                Hint(R.string.prompt_post_processing_desc)
                // Chip labels come from each mode's labelRes resource rather than from the enum
                // name.
                ChoiceChips(PromptPostProcessingMode.entries, form.promptPostProcessingMode, { stringResource(it.labelRes) }) {
                    update(form.copy(promptPostProcessingMode = it))
                }
            }
            RpPanel {
                RpSectionHeader(stringResource(R.string.custom_headers_json))
                Hint(R.string.custom_headers_preview)
                // Shows the header JSON read-only; it changes only through the editor dialog
                // opened below.
                JsonPreview(form.customHeadersJson)
                TextButton(
                    onClick = { onIntent(LLMProviderEditUiIntent.OpenEditor(LLMProviderEditEditorKind.CustomHeaders)) },
                    content = Lambdas.editButtonContent,
                )
            }
            // The request body patch panel reads the whole Normal state, because its OpenRouter
            // presets live outside the form.
            RequestExtensions(normal, onIntent)
            RpPanel {
                RpSectionHeader(stringResource(R.string.model_test))
                Hint(R.string.send_short_message)
                // The test button is disabled while a test is running, so a second test cannot
                // start from here.
                Button(
                    onClick = { onIntent(LLMProviderEditUiIntent.TestModel) },
                    enabled = normal.testState != LLMProviderEditTestState.Running,
                ) { Text(stringResource(R.string.model_test)) }
                // Idle shows nothing; the other cases show progress, the reply or the error under
                // the button.
                when (val test = normal.testState) {
                    LLMProviderEditTestState.Idle -> Unit
                    LLMProviderEditTestState.Running -> Hint(R.string.requesting_model)
                    is LLMProviderEditTestState.Success -> Text("${stringResource(R.string.test_success)}: ${test.reply}")
                    is LLMProviderEditTestState.Failed -> ErrorText("${stringResource(R.string.test_failed)}: ${test.message}")
                }
            }
        }
        // Each dialog is drawn whenever its own part of the state is set, independently of the
        // other dialogs. A Loaded model query opens the picker on the next line.
        normal.editor?.let { EditorDialog(it, onIntent) }
        (normal.modelQuery as? LLMProviderEditModelQueryState.Loaded)?.let { ModelPickerDialog(it.models, normal.modelSearch, onIntent) }
        // The delete dialog appears while deleteCharacterCount is non-null, and the count is
        // passed on unchanged.
        normal.deleteCharacterCount?.let {
            ProviderDeleteDialog(
                characterCount = it,
                onConfirm = { onIntent(LLMProviderEditUiIntent.ConfirmDelete) },
                onDismiss = { onIntent(LLMProviderEditUiIntent.DismissDialog) },
            )
        }
    }
}

/** The key's status and its keep / replace / clear / undo buttons; the key itself is never shown. */
@Composable
private fun Credential(form: LLMProviderEditForm, onIntent: (LLMProviderEditUiIntent) -> Unit) {
    // The key text is never read here; only credentialAction and hasStoredCredential decide what
    // is shown.
    Label(R.string.api_key)
    Hint(
        when (form.credentialAction) {
            // Keep reports whether a key is already stored. Replace and Clear describe what save
            // will do with it.
            LLMProviderEditCredentialAction.Keep -> if (form.hasStoredCredential) R.string.credential_set else R.string.credential_not_set
            LLMProviderEditCredentialAction.Replace -> R.string.credential_replace_on_save
            LLMProviderEditCredentialAction.Clear -> R.string.credential_clear_on_save
        },
    )
    Row {
        // While a change is pending, only undo is offered, so replace and clear cannot be
        // combined. Clear appears only when there is a stored key to remove.
        if (form.credentialAction == LLMProviderEditCredentialAction.Keep) {
            TextButton(onClick = { onIntent(LLMProviderEditUiIntent.OpenEditor(LLMProviderEditEditorKind.ApiKey)) }) {
                Text(stringResource(R.string.credential_replace))
            }
            if (form.hasStoredCredential) {
                TextButton(onClick = { onIntent(LLMProviderEditUiIntent.ClearCredential) }, content = Lambdas.clearCredentialButtonContent)
            }
        } else {
            TextButton(onClick = { onIntent(LLMProviderEditUiIntent.UndoCredentialChange) }, content = Lambdas.undoCredentialButtonContent)
        }
    }
}

/** The request body patch, and for OpenRouter the presets that write into it. */
@Composable
private fun RequestExtensions(state: LLMProviderEditUiState.Normal, onIntent: (LLMProviderEditUiIntent) -> Unit) {
    val json = state.form.requestExtensionsJson
    val extensions = state.requestExtensions
    RpPanel {
        RpSectionHeader(stringResource(R.string.request_extensions))
        Hint(R.string.request_body_patch_description)
        // Whitespace is dropped before the comparison, so "{ }" and a multi-line "{}" both count
        // as the default empty patch, while any key makes it custom.
        Hint(if (json.filterNot(Char::isWhitespace) == "{}") R.string.request_body_patch_status_default else R.string.request_body_patch_status_custom)
        JsonPreview(json)
        Row {
            TextButton(
                onClick = { onIntent(LLMProviderEditUiIntent.OpenEditor(LLMProviderEditEditorKind.RequestBodyPatch)) },
                content = Lambdas.editButtonContent,
            )
            TextButton(onClick = { onIntent(LLMProviderEditUiIntent.ResetRequestExtensions) }, content = Lambdas.resetButtonContent)
        }
        // Presets are shown only for the OpenRouter type. The preset values stay in state while
        // hidden.
        if (state.form.providerType == LLMProviderType.OpenRouter) {
            TextButton(onClick = { onIntent(LLMProviderEditUiIntent.TogglePresetsExpanded) }) { Text(stringResource(R.string.quick_presets)) }
            // The toggle above flips presetsExpanded; while it is collapsed, only the toggle
            // button shows.
            if (extensions.presetsExpanded) {
                SwitchRow(stringResource(R.string.openrouter_allow_fallbacks), extensions.allowFallbacks) {
                    onIntent(LLMProviderEditUiIntent.SetAllowFallbacks(it))
                }
                // The slug field sends each keystroke as ChangeProviderSlug instead of a form
                // copy, because the presets are kept outside the form.
                OutlinedTextField(
                    extensions.providerSlug,
                    { onIntent(LLMProviderEditUiIntent.ChangeProviderSlug(it)) },
                    Modifier.fillMaxWidth(),
                    label = { Text(stringResource(R.string.openrouter_preferred_provider)) },
                    placeholder = { Text(stringResource(R.string.openrouter_provider_slug)) },
                    singleLine = true,
                )
                SwitchRow(stringResource(R.string.openrouter_session_affinity_note), extensions.sessionAffinity) {
                    onIntent(LLMProviderEditUiIntent.SetSessionAffinity(it))
                }
            }
        }
    }
}

/**
 * Text dialog shared by the API key and the two JSON fields. Its text lives in the editor state
 * and changes only through ChangeEditorText.
 */
@Composable
private fun EditorDialog(editor: LLMProviderEditEditorState, onIntent: (LLMProviderEditUiIntent) -> Unit) {
    // The ApiKey kind masks the input and keeps it on one line; the JSON kinds show plain text
    // with at least six lines.
    val secret = editor.kind == LLMProviderEditEditorKind.ApiKey
    // Tapping outside the dialog sends DismissEditor, the same intent as the cancel button.
    AlertDialog(
        onDismissRequest = { onIntent(LLMProviderEditUiIntent.DismissEditor) },
        title = { Text(stringResource(editor.kind.title)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Hint(editor.kind.note)
                OutlinedTextField(
                    editor.text,
                    { onIntent(LLMProviderEditUiIntent.ChangeEditorText(it)) },
                    Modifier.fillMaxWidth(),
                    textStyle = LocalTextStyle.current.copy(fontFamily = FontFamily.Monospace),
                    supportingText = if (editor.invalid) ({ Text(stringResource(editor.kind.error)) }) else null,
                    isError = editor.invalid,
                    visualTransformation = if (secret) PasswordVisualTransformation() else VisualTransformation.None,
                    singleLine = secret,
                    minLines = if (secret) 1 else 6,
                )
            }
        },
        confirmButton = {
            TextButton(onClick = { onIntent(LLMProviderEditUiIntent.ApplyEditor) }) { Text(stringResource(R.string.confirm)) }
        },
        dismissButton = {
            TextButton(onClick = { onIntent(LLMProviderEditUiIntent.DismissEditor) }) { Text(stringResource(R.string.cancel)) }
        },
    )
}

/**
 * Lists the fetched models and filters them by the search text.
 */
@Composable
private fun ModelPickerDialog(models: List<LLMModelInfo>, search: String, onIntent: (LLMProviderEditUiIntent) -> Unit) {
    // The search matches either the id or the display name and ignores case, so "GPT" matches an
    // id such as "openai/gpt-4o".
    val shown = models.filter { it.id.contains(search, true) || it.displayName.contains(search, true) }
    AlertDialog(
        onDismissRequest = { onIntent(LLMProviderEditUiIntent.CancelModelQuery) },
        title = { Text(stringResource(R.string.choose_model)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // With no models at all, return@Column exits only this lambda after the hint, so
                // neither the count nor the search field is drawn.
                if (models.isEmpty()) return@Column Hint(R.string.no_available_models_returned)
                // The count is of every fetched model, not of those that match the search.
                Text(stringResource(R.string.available_models_found, models.size))
                OutlinedTextField(
                    search,
                    { onIntent(LLMProviderEditUiIntent.ChangeModelSearch(it)) },
                    Modifier.fillMaxWidth(),
                    placeholder = Lambdas.searchModelsPlaceholder,
                    leadingIcon = Lambdas.searchIcon,
                    singleLine = true,
                )
                // The hint appears above an empty list; the list itself is still drawn.
                if (shown.isEmpty()) Hint(R.string.no_matching_models)
                // The 360 dp cap keeps a long list inside the dialog and lets it scroll there.
                LazyColumn(Modifier.heightIn(max = 360.dp)) {
                    // Model ids serve as item keys, so they must be unique within the list, as
                    // LazyColumn keys require.
                    items(shown, key = { it.id }) { model ->
                        Column(Modifier.fillMaxWidth().clickable { onIntent(LLMProviderEditUiIntent.SelectModel(model.id)) }.padding(vertical = 10.dp)) {
                            Text(model.id, maxLines = 1, overflow = TextOverflow.Ellipsis)
                            // The display name is shown under the id only when it differs, so a
                            // model named by its id is not listed twice.
                            if (model.displayName != model.id) Hint(model.displayName)
                        }
                    }
                }
            }
        },
        confirmButton = {
            TextButton(onClick = { onIntent(LLMProviderEditUiIntent.CancelModelQuery) }) { Text(stringResource(R.string.close)) }
        },
    )
}

/**
 * A titled slider from 0 to max with its current value, a description and end labels.
 */
@Composable
private fun ParameterSlider(
    @StringRes title: Int,
    @StringRes description: Int,
    value: Float,
    max: Float,
    @StringRes minLabel: Int,
    @StringRes maxLabel: Int,
    onChange: (Float) -> Unit,
) {
    // format uses the default locale, so 0.7 reads as "0.70" or "0,70" depending on it.
    Label(title, "%.2f".format(value))
    Hint(description)
    // Each change is rounded to two decimals: 0.7349 becomes Math.round(73.49) = 73, then 0.73.
    // This lets a dragged value land exactly on presets such as 0.7.
    Slider(value, { onChange(Math.round(it * 100) / 100f) }, valueRange = 0f..max)
    Row {
        Hint(stringResource(minLabel), Modifier.weight(1f))
        Hint(stringResource(maxLabel))
    }
}

/**
 * Single-choice chips over any option type. selected may be null or absent from options, in which
 * case no chip is highlighted.
 */
@Composable
private fun <T> ChoiceChips(options: List<T>, selected: T?, label: @Composable (T) -> String, onSelect: (T) -> Unit) {
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Options are compared with ==, so data classes and pairs match by value.
        options.forEach { option ->
            FilterChip(selected = option == selected, onClick = { onSelect(option) }, label = { Text(label(option)) })
        }
    }
}

/**
 * A single-line text field with an optional helper line. number only switches the keyboard type.
 */
@Composable
private fun Field(value: String, @StringRes label: Int, @StringRes helper: Int? = null, number: Boolean = false, onChange: (String) -> Unit) {
    OutlinedTextField(
        value,
        onChange,
        Modifier.fillMaxWidth(),
        label = { Text(stringResource(label)) },
        supportingText = helper?.let { { Text(stringResource(it)) } },
        keyboardOptions = KeyboardOptions(keyboardType = if (number) KeyboardType.Number else KeyboardType.Text),
        singleLine = true,
    )
}

/**
 * A label that fills the row width, with its switch at the end.
 */
@Composable
private fun SwitchRow(text: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(text, Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = onChange)
    }
}

/**
 * listOfNotNull drops a missing value, giving "Temperature" alone or "Temperature: 0.70".
 */
@Composable
private fun Label(@StringRes text: Int, value: String? = null) {
    Text(listOfNotNull(stringResource(text), value).joinToString(": "), style = MaterialTheme.typography.labelLarge)
}

/**
 * Resource form of Hint; it resolves the string and delegates to the text form.
 */
@Composable
private fun Hint(@StringRes text: Int) = Hint(stringResource(text))

/**
 * Secondary small text used for descriptions, statuses and the model display names.
 */
@Composable
private fun Hint(text: String, modifier: Modifier = Modifier) {
    Text(text, modifier, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
}

/**
 * Small text in the theme's error colour, used for query and test failures.
 */
@Composable
private fun ErrorText(text: String) {
    Text(text, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)
}

/**
 * A monospace JSON preview cut to eight lines and ending in an ellipsis, so a long patch cannot
 * stretch its panel.
 */
@Composable
private fun JsonPreview(json: String) {
    Text(json, style = MaterialTheme.typography.bodySmall, fontFamily = FontFamily.Monospace, maxLines = 8, overflow = TextOverflow.Ellipsis)
}

/**
 * Previews the layout with the shared sample: a new OpenRouter provider with request extensions
 * set and the presets expanded.
 */
@Preview(showBackground = true)
@Composable
private fun LLMProviderEditPreview() {
    ActivityPreview(false, Lambdas.previewLayout)
}
