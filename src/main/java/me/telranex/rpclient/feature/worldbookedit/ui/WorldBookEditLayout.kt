/*
 * Renders the world book editor screen as a stateless Compose tree. It reads a
 * WorldBookEditUiState and turns every user action into a WorldBookEditUiIntent passed to emit; it
 * never changes state itself. WorldBookEditLayout picks what to draw from the top-level state. The
 * Normal state drives one scrolling page of name, token budget, entry search and filter, entry
 * cards and action buttons, plus at most one dialog taken from dialogState. Inputs are controlled:
 * text fields, chips and switches show the state's values, so a change appears only after the
 * emitted intent yields a new state.
 */
package me.telranex.rpclient.feature.worldbookedit.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.MenuBook
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.DeleteOutline
import androidx.compose.material.icons.rounded.Description
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import me.telranex.rpclient.R
import me.telranex.rpclient.feature.worldbookedit.model.WorldBookBudgetMode
import me.telranex.rpclient.feature.worldbookedit.model.WorldBookEditForm
import me.telranex.rpclient.feature.worldbookedit.model.WorldBookEntryListItem
import me.telranex.rpclient.feature.worldbookedit.presentation.WorldBookEditDialogState
import me.telranex.rpclient.feature.worldbookedit.presentation.WorldBookEditLoadState
import me.telranex.rpclient.feature.worldbookedit.presentation.WorldBookEditMode
import me.telranex.rpclient.feature.worldbookedit.presentation.WorldBookEditUiIntent
import me.telranex.rpclient.feature.worldbookedit.presentation.WorldBookEditUiState
import me.telranex.rpclient.feature.worldbookedit.presentation.WorldBookEntryFilter
import me.telranex.rpclient.feature.worldbookedit.presentation.WorldBookEntryListState
import me.telranex.rpclient.ui.dialog.AppDangerDialog
import me.telranex.rpclient.ui.theme.AppTheme
import me.telranex.rpclient.ui.widgets.AppTopBar
import me.telranex.rpclient.ui.widgets.RpIconBubble
import me.telranex.rpclient.ui.widgets.RpPageTitle
import me.telranex.rpclient.ui.widgets.RpPanel
import me.telranex.rpclient.ui.widgets.RpSectionHeader
import me.telranex.rpclient.ui.widgets.RpTagRow

/**
 * Entry point that dispatches on the top-level state. None draws nothing. Finished redraws the
 * state held in previous with an emit that discards every intent, so the last screen stays visible
 * while no further actions reach the handler. Normal draws the page and then its dialog.
 */
@Composable
fun WorldBookEditLayout(
    uiState: WorldBookEditUiState,
    emit: (WorldBookEditUiIntent) -> Unit,
) {
    // System back is intercepted only in the Normal state and sent as the same Back intent as the
    // top bar arrow and the Cancel button, so all three exits share one handling path. When the
    // Finished branch redraws a Normal previous state, that nested call registers its own enabled
    // handler whose emit does nothing, so back presses are consumed without effect.
    BackHandler(enabled = uiState is WorldBookEditUiState.Normal) {
        emit(WorldBookEditUiIntent.Back)
    }

    when (uiState) {
        WorldBookEditUiState.None -> Unit
        is WorldBookEditUiState.Finished -> WorldBookEditLayout(uiState.previous, {})
        is WorldBookEditUiState.Normal -> {
            WorldBookEditNormal(uiState, emit)
            // The dialog is composed after the page so it is drawn above it. Only the Normal state
            // carries a dialogState, so None and Finished never show a dialog.
            DialogSwitch(uiState.dialogState, emit)
        }
    }
}

/**
 * Lays out the Normal state: a top bar whose title and save action depend on mode, then a single
 * lazy list that holds the whole page.
 */
@Composable
private fun WorldBookEditNormal(
    uiState: WorldBookEditUiState.Normal,
    emit: (WorldBookEditUiIntent) -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
    ) {
        // Create mode titles the bar with the create string; every other mode uses the edit title.
        AppTopBar(
            title = stringResource(
                if (uiState.mode == WorldBookEditMode.Create) R.string.create_world_book
                else R.string.edit_world_book_title,
            ),
            onBack = { emit(WorldBookEditUiIntent.Back) },
            actions = { TopBarSaveButton(uiState, emit) },
        )

        // Only the bottom safe-drawing inset is padded here, which keeps the last list item clear
        // of the navigation area.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Bottom))
                .padding(horizontal = 18.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            contentPadding = PaddingValues(bottom = 24.dp),
        ) {
            item {
                // A blank or whitespace-only name falls back to the generic world book title, both
                // here and in the basic panel.
                RpPageTitle(
                    title = uiState.form.name.ifBlank { stringResource(R.string.world_book_title) },
                    subtitle = stringResource(R.string.world_book_editor_subtitle),
                )
            }

            // While loading, the list stops after the title and spinner, so no form field, entry
            // or button can emit intents before the data is present.
            if (uiState.loadState == WorldBookEditLoadState.Loading) {
                item { LoadingPanel() }
            } else {
                item {
                    BasicPanel(
                        form = uiState.form,
                        activeCount = uiState.entryListState.activeCount,
                        loadState = uiState.loadState,
                        emit = emit,
                    )
                }
                item {
                    EntryHeader(
                        totalCount = uiState.entryListState.totalCount,
                        emit = emit,
                    )
                }
                // The search bar appears only when at least one entry exists in total. With zero
                // entries there is nothing for the query or filter chips to narrow.
                if (uiState.entryListState.totalCount > 0) {
                    item {
                        EntrySearchBar(
                            query = uiState.entryListState.query,
                            onQueryChange = { emit(WorldBookEditUiIntent.ChangeEntrySearchQuery(it)) },
                            filter = uiState.entryListState.filter,
                            onFilterChange = { emit(WorldBookEditUiIntent.SelectEntryFilter(it)) },
                        )
                    }
                }
                // An empty visible list has two causes, told apart by totalCount. With totalCount
                // 0 the panel shows the no-entries text. With, say, totalCount 5 and nothing
                // matching the query or filter, it shows the no-match text instead.
                if (uiState.entryListState.visibleEntries.isEmpty()) {
                    item { EmptyEntriesPanel(hasEntries = uiState.entryListState.totalCount > 0) }
                }
                // Each entry becomes its own keyed item, so Compose keeps per-item state tied to
                // the id when filtering removes or reorders rows. LazyColumn requires these keys
                // to be unique, so two entries sharing an id would fail at layout.
                uiState.entryListState.visibleEntries.forEach { entry ->
                    item(key = entry.id) {
                        EntryCard(
                            item = entry,
                            onClick = { emit(WorldBookEditUiIntent.EditEntry(entry.id)) },
                            onToggleDisabled = { emit(WorldBookEditUiIntent.ToggleEntryDisabled(entry.id, it)) },
                        )
                    }
                }
                // The action buttons are the last list item, so they scroll with the content
                // rather than staying pinned.
                item { ActionPanel(uiState, emit) }
            }
        }
    }
}

@Composable
private fun LoadingPanel() {
    // Shown in place of every form panel while loadState is Loading.
    RpPanel { CircularProgressIndicator(strokeWidth = 2.dp) }
}

/**
 * Header card with the name, counts and delete button, followed by the name field and the budget
 * editor. Every control here is enabled only when loadState is None, so a save in progress or any
 * other non-idle state locks all of them.
 */
@Composable
private fun BasicPanel(
    form: WorldBookEditForm,
    activeCount: Int,
    loadState: WorldBookEditLoadState,
    emit: (WorldBookEditUiIntent) -> Unit,
) {
    RpPanel {
        Row(verticalAlignment = Alignment.CenterVertically) {
            RpIconBubble(Icons.AutoMirrored.Rounded.MenuBook)
            Spacer(Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(
                    text = form.name.ifBlank { stringResource(R.string.world_book_title) },
                    style = MaterialTheme.typography.titleMedium,
                )
                // The total comes from form.entries while the active figure comes from
                // entryListState, so the two numbers are read from different sources.
                Text(
                    text = "${stringResource(R.string.entry_count, form.entries.size)} • " +
                        stringResource(R.string.active_entries_count, activeCount),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.62f),
                )
            }
            // Delete removes nothing here; it only emits DeleteWorldBookClick. A confirmation
            // appears only if the resulting state carries a DeleteConfirm dialog.
            IconButton(
                onClick = { emit(WorldBookEditUiIntent.DeleteWorldBookClick) },
                enabled = loadState == WorldBookEditLoadState.None,
            ) {
                Icon(Icons.Rounded.DeleteOutline, null, tint = MaterialTheme.colorScheme.error)
            }
        }

        // Controlled by form.name: each keystroke emits ChangeName, and the new text shows only
        // once the state comes back with it.
        OutlinedTextField(
            value = form.name,
            onValueChange = { emit(WorldBookEditUiIntent.ChangeName(it)) },
            modifier = Modifier.fillMaxWidth(),
            enabled = loadState == WorldBookEditLoadState.None,
            label = { Text(stringResource(R.string.world_book_title)) },
            shape = RoundedCornerShape(12.dp),
        )

        WorldBookBudgetEditor(
            form = form,
            enabled = loadState == WorldBookEditLoadState.None,
            emit = emit,
        )
    }
}

/**
 * Lets the user choose how the book's token budget is set. It shows either a helper text or a
 * number field, depending on the chosen mode.
 */
@Composable
private fun WorldBookBudgetEditor(
    form: WorldBookEditForm,
    enabled: Boolean,
    emit: (WorldBookEditUiIntent) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            text = stringResource(R.string.world_book_token_budget),
            style = MaterialTheme.typography.titleSmall,
        )
        FlowRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // One chip per enum constant, in declaration order, with the chip equal to
            // form.tokenBudgetMode shown selected. A new mode gets a chip automatically but also
            // needs a branch in titleRes and in the when below.
            WorldBookBudgetMode.entries.forEach { mode ->
                FilterChip(
                    selected = form.tokenBudgetMode == mode,
                    onClick = { emit(WorldBookEditUiIntent.SelectTokenBudgetMode(mode)) },
                    label = { Text(stringResource(mode.titleRes())) },
                    enabled = enabled,
                )
            }
        }

        // The modes differ in what they edit: FollowGlobal only explains itself, while FixedTokens
        // edits the raw token input.
        when (form.tokenBudgetMode) {
            WorldBookBudgetMode.FollowGlobal -> {
                Text(
                    text = stringResource(R.string.world_book_budget_follow_global_helper),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }

            WorldBookBudgetMode.FixedTokens -> {
                // The field holds the raw text tokenBudgetInput rather than a number, so partial
                // input can be typed freely. It is marked as an error exactly when
                // form.resolvedTokenBudget is null, which leaves validation to the form model. The
                // number keyboard is only a hint, so pasted non-digit text can still arrive
                // through ChangeTokenBudgetTokens.
                OutlinedTextField(
                    value = form.tokenBudgetInput,
                    onValueChange = { emit(WorldBookEditUiIntent.ChangeTokenBudgetTokens(it)) },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = enabled,
                    label = { Text(stringResource(R.string.tokens)) },
                    supportingText = {
                        Text(stringResource(R.string.world_book_budget_tokens_helper))
                    },
                    isError = form.resolvedTokenBudget == null,
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    shape = RoundedCornerShape(12.dp),
                )
            }
        }
    }
}

/**
 * Maps each budget mode to its chip label. Because this when is an expression, the code stops
 * compiling if a mode is added without a label.
 */
private fun WorldBookBudgetMode.titleRes(): Int = when (this) {
    WorldBookBudgetMode.FollowGlobal -> R.string.world_book_budget_follow_global
    WorldBookBudgetMode.FixedTokens -> R.string.world_book_budget_fixed_tokens
}

/**
 * The header counts all entries, not just those still visible after search and filter; the Add
 * action emits AddEntry.
 */
@Composable
private fun EntryHeader(
    totalCount: Int,
    emit: (WorldBookEditUiIntent) -> Unit,
) {
    RpSectionHeader(
        title = "${stringResource(R.string.entries)} ($totalCount)",
        actionText = stringResource(R.string.add),
        onAction = { emit(WorldBookEditUiIntent.AddEntry) },
    )
}

/**
 * Search field and filter chips are both controlled: query and filter come from state, and changes
 * go out only through the two callbacks.
 */
@Composable
private fun EntrySearchBar(
    query: String,
    onQueryChange: (String) -> Unit,
    filter: WorldBookEntryFilter,
    onFilterChange: (WorldBookEntryFilter) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedTextField(
            value = query,
            onValueChange = onQueryChange,
            modifier = Modifier.fillMaxWidth(),
            leadingIcon = {
                Icon(Icons.Rounded.Search, contentDescription = null)
            },
            trailingIcon = if (query.isNotEmpty()) {
                {
                    IconButton(onClick = { onQueryChange("") }) {
                        Icon(Icons.Rounded.Close, contentDescription = null)
                    }
                }
            } else {
                null
            },
            placeholder = { Text(stringResource(R.string.search_entries_placeholder)) },
            singleLine = true,
            shape = RoundedCornerShape(12.dp),
        )
        // The chip equal to the current filter is shown selected. Tapping an already selected chip
        // emits the same filter again rather than clearing it.
        FlowRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            FilterChip(
                selected = filter == WorldBookEntryFilter.All,
                onClick = { onFilterChange(WorldBookEntryFilter.All) },
                label = { Text(stringResource(R.string.filter_all)) },
            )
            FilterChip(
                selected = filter == WorldBookEntryFilter.Constant,
                onClick = { onFilterChange(WorldBookEntryFilter.Constant) },
                label = { Text(stringResource(R.string.filter_constant)) },
            )
            FilterChip(
                selected = filter == WorldBookEntryFilter.Enabled,
                onClick = { onFilterChange(WorldBookEntryFilter.Enabled) },
                label = { Text(stringResource(R.string.filter_enabled)) },
            )
            FilterChip(
                selected = filter == WorldBookEntryFilter.Disabled,
                onClick = { onFilterChange(WorldBookEntryFilter.Disabled) },
                label = { Text(stringResource(R.string.filter_disabled)) },
            )
        }
    }
}

/**
 * Two variants keyed by hasEntries. False means the book has no entries at all; true means entries
 * exist but none pass the current query and filter. The default false matches the no-entries case.
 */
@Composable
private fun EmptyEntriesPanel(hasEntries: Boolean = false) {
    RpPanel {
        Row(verticalAlignment = Alignment.CenterVertically) {
            RpIconBubble(Icons.Rounded.Description)
            Spacer(Modifier.width(12.dp))
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(
                    if (hasEntries) {
                        stringResource(R.string.search_entries_placeholder)
                    } else {
                        stringResource(R.string.no_world_book_entries)
                    },
                    style = MaterialTheme.typography.titleSmall,
                )
                Text(
                    if (hasEntries) {
                        "未找到符合搜索或过滤条件的条目"
                    } else {
                        stringResource(R.string.no_world_book_entries_desc)
                    },
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.62f),
                )
            }
        }
    }
}

/**
 * Card for one entry. In each color choice the disabled flag wins over constant, so a disabled
 * constant entry is colored like any other disabled entry apart from its badge.
 */
@Composable
private fun EntryCard(
    item: WorldBookEntryListItem,
    onClick: () -> Unit,
    onToggleDisabled: (Boolean) -> Unit,
) {
    // The name text is drawn at 55% opacity when the entry is disabled and at full opacity
    // otherwise.
    val alpha = if (item.disabled) 0.55f else 1f

    val borderColor = when {
        item.disabled -> MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.25f)
        item.constant -> MaterialTheme.colorScheme.primary.copy(alpha = 0.45f)
        else -> MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.45f)
    }
    val bgColor = when {
        item.disabled -> MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.3f)
        else -> MaterialTheme.colorScheme.surface
    }

    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = bgColor),
        border = BorderStroke(1.dp, borderColor),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The accent bar follows the same priority: disabled first, then constant, else the
            // secondary color.
            val accentColor = when {
                item.disabled -> MaterialTheme.colorScheme.onSurface.copy(alpha = 0.2f)
                item.constant -> MaterialTheme.colorScheme.primary
                else -> MaterialTheme.colorScheme.secondary
            }
            Box(
                modifier = Modifier
                    .width(4.dp)
                    .height(36.dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(accentColor),
            )
            Spacer(Modifier.width(12.dp))
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Names are cut to one line with an ellipsis; a blank name shows the
                    // unnamed-entry label.
                    Text(
                        text = item.name.ifBlank { stringResource(R.string.unnamed_entry) },
                        style = MaterialTheme.typography.titleSmall,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = alpha),
                    )
                    // The badge depends only on constant, so a disabled constant entry still shows
                    // it at full color.
                    if (item.constant) {
                        Surface(
                            shape = RoundedCornerShape(6.dp),
                            color = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.6f),
                        ) {
                            Text(
                                text = "常量",
                                style = MaterialTheme.typography.labelSmall,
                                color = MaterialTheme.colorScheme.onPrimaryContainer,
                                modifier = Modifier.padding(horizontal = 6.dp, vertical = 1.dp),
                            )
                        }
                    }
                }
                // At most three tags are passed for display. An entry without keywords shows the
                // no-keywords label as its single tag.
                RpTagRow(item.displayTags(stringResource(R.string.no_keywords)), maxTags = 3)
                Text(
                    text = stringResource(R.string.entry_order_depth, item.order, item.depth),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f),
                )
            }
            Spacer(Modifier.width(8.dp))
            // The switch shows "enabled", the inverse of the stored disabled flag, so its callback
            // inverts back. Switching on emits ToggleEntryDisabled(id, false), and switching off
            // emits ToggleEntryDisabled(id, true).
            Switch(
                checked = !item.disabled,
                onCheckedChange = { enabled -> onToggleDisabled(!enabled) },
            )
        }
    }
}

/**
 * Builds the tag list from keywords. isEmpty checks the list being built, which after addAll is
 * empty only when keywords is empty. For example, [] becomes [label], while ["dragon", "castle"]
 * stays unchanged.
 */
private fun WorldBookEntryListItem.displayTags(noKeywordsLabel: String): List<String> = buildList {
    addAll(keywords)
    if (isEmpty()) add(noKeywordsLabel)
}

/**
 * Both bottom buttons require loadState None. Cancel emits Back, the same intent used by the top
 * bar and the system back gesture.
 */
@Composable
private fun ActionPanel(
    uiState: WorldBookEditUiState.Normal,
    emit: (WorldBookEditUiIntent) -> Unit,
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        OutlinedButton(
            onClick = { emit(WorldBookEditUiIntent.Back) },
            modifier = Modifier.weight(1f),
            enabled = uiState.loadState == WorldBookEditLoadState.None,
            shape = RoundedCornerShape(12.dp),
        ) {
            Text(stringResource(R.string.cancel))
        }
        Button(
            onClick = { emit(WorldBookEditUiIntent.SaveWorldBook) },
            modifier = Modifier.weight(1f),
            enabled = uiState.loadState == WorldBookEditLoadState.None,
            shape = RoundedCornerShape(12.dp),
        ) {
            Icon(Icons.Rounded.Check, contentDescription = null)
            // The label checks Saving first, so during a save it reads "saving" even in create
            // mode. Because the button is disabled outside None, that label only ever appears on a
            // disabled button.
            Text(
                when {
                    uiState.loadState == WorldBookEditLoadState.Saving -> {
                        stringResource(R.string.saving)
                    }

                    uiState.mode == WorldBookEditMode.Create -> {
                        stringResource(R.string.create)
                    }

                    else -> {
                        stringResource(R.string.save)
                    }
                },
            )
        }
    }
}

/**
 * Top bar copy of the bottom save button, with the same enablement rule and label order; keep the
 * two in step when changing either.
 */
@Composable
private fun TopBarSaveButton(
    uiState: WorldBookEditUiState.Normal,
    emit: (WorldBookEditUiIntent) -> Unit,
) {
    TextButton(
        onClick = { emit(WorldBookEditUiIntent.SaveWorldBook) },
        enabled = uiState.loadState == WorldBookEditLoadState.None,
    ) {
        Icon(Icons.Rounded.Check, contentDescription = null)
        Text(
            when {
                uiState.loadState == WorldBookEditLoadState.Saving -> {
                    stringResource(R.string.saving)
                }

                uiState.mode == WorldBookEditMode.Create -> {
                    stringResource(R.string.create)
                }

                else -> {
                    stringResource(R.string.save)
                }
            },
        )
    }
}

/**
 * Draws at most one dialog from dialogState. Each dialog's onDismissRequest emits DismissDialog,
 * while its confirm action emits the intent specific to that dialog.
 */
@Composable
private fun DialogSwitch(
    dialogState: WorldBookEditDialogState,
    emit: (WorldBookEditUiIntent) -> Unit,
) {
    when (dialogState) {
        WorldBookEditDialogState.None -> Unit
        is WorldBookEditDialogState.DeleteConfirm -> {
            // The message uses the name stored in the dialog state, not the current form name. It
            // therefore shows whatever name was captured when that dialog state was built.
            AppDangerDialog(
                onDismissRequest = { emit(WorldBookEditUiIntent.DismissDialog) },
                title = stringResource(R.string.delete_world_book_title),
                text = stringResource(R.string.delete_world_book_message, dialogState.worldBookName),
                confirmText = stringResource(R.string.delete),
                onConfirm = { emit(WorldBookEditUiIntent.ConfirmDeleteWorldBook) },
                dismissText = stringResource(R.string.cancel),
            )
        }
        WorldBookEditDialogState.UnsavedChangesConfirm -> {
            // Confirming emits ConfirmDiscardChanges; dismissing leaves the screen open through
            // DismissDialog.
            AppDangerDialog(
                onDismissRequest = { emit(WorldBookEditUiIntent.DismissDialog) },
                title = stringResource(R.string.unsaved_changes_title),
                text = stringResource(R.string.unsaved_changes_message),
                confirmText = stringResource(R.string.discard_changes),
                onConfirm = { emit(WorldBookEditUiIntent.ConfirmDiscardChanges) },
                dismissText = stringResource(R.string.cancel),
            )
        }
    }
}

/**
 * Uses create mode with no entries, so the preview shows the no-entries panel without a search
 * bar, and both save buttons carry the create label.
 */
@Preview
@Composable
private fun WorldBookEditLayoutPreview() {
    AppTheme(dynamicColor = false) {
        WorldBookEditLayout(
            uiState = WorldBookEditUiState.Normal(
                mode = WorldBookEditMode.Create,
                loadState = WorldBookEditLoadState.None,
                form = WorldBookEditForm.Empty.copy(name = "新世界书"),
                entryListState = WorldBookEntryListState.from(
                    entries = emptyList(),
                    query = "",
                    filter = WorldBookEntryFilter.All,
                ),
                hasUnsavedChanges = false,
                dialogState = WorldBookEditDialogState.None,
            ),
            emit = {},
        )
    }
}
