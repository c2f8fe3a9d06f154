/*
 * Draws the story editor from an immutable StoryEditorUiState and a separately passed
 * StoryEditorDocument, and turns every user action into a StoryEditorUiIntent sent through one
 * emit callback. Nothing here edits the UI state directly; only the menu's open flag and the
 * chapter's TextFieldValue are kept locally. The entry point picks a page from state.page and
 * places the dialog host over whichever page is shown. The editor page disables undo, redo,
 * settings, the guidance field and the continue button unless generation is Idle. The chapter
 * field reports each edit back as a snapshot, and progress, save problems and dialogs are drawn
 * purely from state fields.
 */
package me.telranex.rpclient.feature.storyeditor.ui

import android.os.SystemClock
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.List
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import me.telranex.rpclient.R
import me.telranex.rpclient.feature.storyeditor.model.StoryChapterDestination
import me.telranex.rpclient.feature.storyeditor.model.StoryEditorDocument
import me.telranex.rpclient.feature.storyeditor.model.StoryEditorSnapshot
import me.telranex.rpclient.feature.storyeditor.model.StoryExportType
import me.telranex.rpclient.feature.storyeditor.presentation.StoryEditorDialogState
import me.telranex.rpclient.feature.storyeditor.presentation.StoryEditorPageState
import me.telranex.rpclient.feature.storyeditor.presentation.StoryEditorUiIntent
import me.telranex.rpclient.feature.storyeditor.presentation.StoryEditorUiState
import me.telranex.rpclient.feature.storyeditor.presentation.StoryGenerationPhase
import me.telranex.rpclient.feature.storyeditor.presentation.StoryGenerationState
import me.telranex.rpclient.feature.storyeditor.presentation.StorySaveState
import me.telranex.rpclient.libs.story.StoryImportType
import me.telranex.rpclient.libs.utils.copyToClipboard
import me.telranex.rpclient.ui.dialog.AppDangerDialog
import me.telranex.rpclient.ui.dialog.PromptInspectorDialog
import me.telranex.rpclient.ui.dialog.StoryMoveChapterDialog
import me.telranex.rpclient.ui.widgets.AppTopBar
import me.telranex.rpclient.feature.storyeditor.ui.StoryEditorLayoutSingletons as Parts

/**
 * Threshold for the slow-response hint on the status card, compared against whole elapsed seconds
 * while the phase is still AwaitingResponse or Connected.
 */
private const val SLOW_RESPONSE_SECONDS = 20

/**
 * The story editor: the chapter text with continue writing, or the outline or settings page, and
 * the dialogs over them.
 */
@Composable
internal fun StoryEditorLayout(state: StoryEditorUiState, document: StoryEditorDocument, emit: (StoryEditorUiIntent) -> Unit) {
    // System back is intercepted in every state and becomes a Back intent, so whether and how the
    // screen leaves is decided outside this composable.
    BackHandler { emit(StoryEditorUiIntent.Back) }
    // Loading and Finished have no branch of their own and both fall to the final else, a centred
    // spinner.
    when (state) {
        is StoryEditorUiState.Normal -> {
            // Binding page with val lets the Settings branch receive it smart-cast to
            // StoryEditorPageState.Settings.
            when (val page = state.page) {
                StoryEditorPageState.Editor -> EditorPage(state, document, emit)
                StoryEditorPageState.Outline -> StoryOutlinePage(state, emit)
                // While settings load, the back arrow emits ClosePage rather than Back, and the
                // shared spinner box receives the scaffold padding.
                StoryEditorPageState.LoadingSettings -> Scaffold(
                    topBar = { AppTopBar(stringResource(R.string.story_settings), onBack = { emit(StoryEditorUiIntent.ClosePage) }) },
                    content = Parts.loadingSettingsBox,
                )
                is StoryEditorPageState.Settings -> StorySettingsPage(page, emit)
            }
            // The dialog host is composed after the page for every page, so a pending dialog shows
            // whether the editor, outline or settings page is open.
            StoryEditorDialogs(state, emit)
        }
        // The top bar has an empty title, and its back arrow emits Back like the system back.
        StoryEditorUiState.NotFound -> Scaffold(topBar = { AppTopBar("", onBack = { emit(StoryEditorUiIntent.Back) }) }) { padding ->
            Text(stringResource(R.string.story_not_found), Modifier.padding(padding).padding(16.dp))
        }
        else -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
    }
}

@Composable
private fun EditorPage(state: StoryEditorUiState.Normal, document: StoryEditorDocument, emit: (StoryEditorUiIntent) -> Unit) {
    val generation = state.generation
    // Only Idle counts as idle, so Preparing, Streaming, Applying and Failed all disable every
    // control gated on this flag.
    val idle = generation == StoryGenerationState.Idle
    Scaffold(
        topBar = {
            AppTopBar(state.topBar.title, onBack = { emit(StoryEditorUiIntent.Back) }) {
                Text(
                    stringResource(
                        when (state.topBar.saveState) {
                            // The when is exhaustive over StorySaveState, so a new enum entry will
                            // not compile until it gets a label here.
                            StorySaveState.Saved -> R.string.story_saved
                            StorySaveState.Saving -> R.string.story_saving
                            StorySaveState.Unsaved -> R.string.story_unsaved
                            StorySaveState.Failed -> R.string.story_save_failed_short
                            StorySaveState.Conflict -> R.string.story_save_conflict_short
                        },
                    ),
                    style = MaterialTheme.typography.labelSmall,
                )
                // Undo and redo each need both an idle generation and an available history step
                // from the content state.
                IconButton(onClick = { emit(StoryEditorUiIntent.Undo) }, enabled = idle && state.content.canUndo, content = Parts.undoIcon)
                IconButton(onClick = { emit(StoryEditorUiIntent.Redo) }, enabled = idle && state.content.canRedo, content = Parts.redoIcon)
                // The outline button and the file menu have no enabled flag, so they stay usable
                // while a generation runs.
                IconButton(onClick = { emit(StoryEditorUiIntent.OpenOutline) }) {
                    Icon(Icons.AutoMirrored.Rounded.List, contentDescription = stringResource(R.string.story_open_outline))
                }
                IconButton(onClick = { emit(StoryEditorUiIntent.OpenSettings) }, enabled = idle, content = Parts.settingsIcon)
                FileActionsMenu(emit)
            }
        },
        bottomBar = {
            Surface(tonalElevation = 2.dp) {
                // Because imePadding comes after navigationBarsPadding, it adds only the part of
                // the keyboard inset not already consumed, so the gap is not doubled when the
                // keyboard is open.
                Column(Modifier.fillMaxWidth().navigationBarsPadding().imePadding().padding(horizontal = 16.dp, vertical = 8.dp)) {
                    // The guidance text is owned by state: each keystroke emits
                    // ChangeContinuationGuidance, and the field shows whatever value state
                    // returns.
                    OutlinedTextField(
                        value = state.content.continuationGuidance,
                        onValueChange = { emit(StoryEditorUiIntent.ChangeContinuationGuidance(it)) },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = idle,
                        label = Parts.continuationGuidance,
                        placeholder = Parts.continuationPlaceholder,
                        maxLines = 3,
                    )
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        IconButton(onClick = { emit(StoryEditorUiIntent.OpenPromptInspector) }, enabled = idle, content = Parts.inspectorIcon)
                        Spacer(Modifier.weight(1f))
                        // Stop replaces Continue only while Preparing or Streaming. During
                        // Applying or Failed, Continue is shown but disabled, because idle is
                        // false.
                        if (generation is StoryGenerationState.Streaming || generation == StoryGenerationState.Preparing) {
                            Button(onClick = { emit(StoryEditorUiIntent.StopGeneration) }, content = Parts.stopGenerationButton)
                        } else {
                            Button(onClick = { emit(StoryEditorUiIntent.Continue) }, enabled = idle, content = Parts.continueButton)
                        }
                    }
                }
            }
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // hasProvider defaults to true, so the banner appears only when the state explicitly
            // sets it to false; tapping it emits OpenProviderSettings.
            if (!state.hasProvider) {
                Surface(
                    onClick = { emit(StoryEditorUiIntent.OpenProviderSettings) },
                    color = MaterialTheme.colorScheme.errorContainer,
                    shape = MaterialTheme.shapes.medium,
                    content = Parts.noModelBanner,
                )
            }
            val references = state.references
            // listOfNotNull drops the memory and author-note labels when they are absent, while
            // both count chips always show, even at zero. For example, hasMemory false,
            // hasAuthorNote true and counts 2 and 4 give three chips, each of which opens
            // settings.
            Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                listOfNotNull(
                    stringResource(R.string.story_memory).takeIf { references.hasMemory },
                    stringResource(R.string.story_author_note).takeIf { references.hasAuthorNote },
                    stringResource(R.string.story_character_references_count, references.characterCount),
                    stringResource(R.string.story_lorebook_entries_count, references.lorebookEntryCount),
                ).forEach { label ->
                    AssistChip(onClick = { emit(StoryEditorUiIntent.OpenSettings) }, enabled = idle, label = { Text(label) })
                }
            }
            val saveState = state.topBar.saveState
            // Only Conflict and Failed get this notice. Both offer copying the draft and reloading
            // the saved text; only the message differs.
            if (saveState == StorySaveState.Conflict || saveState == StorySaveState.Failed) {
                Notice(
                    stringResource(if (saveState == StorySaveState.Conflict) R.string.story_save_conflict_message else R.string.story_save_failed_message),
                ) {
                    TextButton(onClick = { emit(StoryEditorUiIntent.CopyDraft) }, content = Parts.copyDraftButton)
                    TextButton(onClick = { emit(StoryEditorUiIntent.ReloadSaved) }, content = Parts.reloadSavedButton)
                }
            }
            // The generation panel sits above the editor, so its progress, failure actions and
            // reasoning stay visible above the chapter text.
            GenerationPanel(generation, emit)
            // weight(1f) gives the editor the column's remaining height, and its inner
            // verticalScroll scrolls within that space.
            ChapterEditor(document, state, emit, Modifier.weight(1f))
        }
    }
}

@Composable
private fun FileActionsMenu(emit: (StoryEditorUiIntent) -> Unit) {
    // The open flag is local and not part of StoryEditorUiState, so the menu starts closed
    // whenever this leaves and re-enters composition.
    var open by remember { mutableStateOf(false) }
    Box {
        IconButton(onClick = { open = true }, content = Parts.fileActionsIcon)
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            // Each pair maps a label to the intent it sends; the item closes the menu before
            // emitting.
            listOf(
                R.string.story_export_txt to StoryEditorUiIntent.Export(StoryExportType.Txt),
                R.string.story_export_markdown to StoryEditorUiIntent.Export(StoryExportType.Markdown),
                R.string.story_export_archive to StoryEditorUiIntent.Export(StoryExportType.Archive),
                R.string.story_import_text to StoryEditorUiIntent.Import(StoryImportType.Text),
                R.string.story_import_archive to StoryEditorUiIntent.Import(StoryImportType.Archive),
            ).forEach { (label, intent) ->
                DropdownMenuItem(text = { Text(stringResource(label)) }, onClick = {
                    open = false
                    emit(intent)
                })
            }
        }
    }
}

/** The chapter text; it takes over each new document revision and reports every change. */
@Composable
private fun ChapterEditor(document: StoryEditorDocument, state: StoryEditorUiState.Normal, emit: (StoryEditorUiIntent) -> Unit, modifier: Modifier) {
    val streaming = state.generation is StoryGenerationState.Streaming
    // The local TextFieldValue is rebuilt only when document.revision changes. Between revisions,
    // typing updates it locally, so a state change that keeps the same revision never overwrites
    // what is on screen.
    var value by remember(document.revision) {
        // The cursor goes to the end of editedRange when there is one, otherwise to the end of the
        // text, clamped to the content length. For example, 50 characters with an editedRange
        // ending at 80 puts the cursor at 50.
        val cursor = (state.content.editedRange?.end ?: document.content.length).coerceIn(0, document.content.length)
        mutableStateOf(TextFieldValue(document.content, TextRange(cursor)))
    }
    // Restarted for each revision: snapshotFlow emits the chapter id, text and selection right
    // away and again whenever they change, and the collector forwards them through emit.
    LaunchedEffect(document.revision) {
        snapshotFlow { StoryEditorSnapshot(document.chapterId, value.text, value.selection.start, value.selection.end) }
            .collect(EditorSnapshotCollector(emit))
    }
    // The scroll state is held here so the streaming follower below can drive it. That effect runs
    // only while streaming is true and is cancelled once generation leaves Streaming.
    val scrollState = rememberScrollState()
    // While text streams in, the editor follows its end.
    if (streaming) LaunchedEffect(Unit) { snapshotFlow { scrollState.maxValue }.collect(EditorScrollCollector(scrollState)) }
    Box(modifier.fillMaxWidth().verticalScroll(scrollState)) {
        // The field is read-only whenever generation is not Idle, including the Failed state.
        OutlinedTextField(
            value = value,
            onValueChange = { value = it },
            modifier = Modifier.fillMaxWidth(),
            readOnly = state.generation != StoryGenerationState.Idle,
            placeholder = { Text(stringResource(R.string.story_editor_placeholder)) },
            minLines = 8,
        )
    }
}

/**
 * An error-coloured box holding a message and a row of actions; the row scrolls horizontally, so
 * several buttons do not wrap on narrow screens.
 */
@Composable
private fun Notice(message: String, actions: @Composable () -> Unit) {
    Surface(color = MaterialTheme.colorScheme.errorContainer, shape = MaterialTheme.shapes.medium) {
        Column(Modifier.fillMaxWidth().padding(12.dp)) {
            Text(message, style = MaterialTheme.typography.bodyMedium)
            Row(Modifier.horizontalScroll(rememberScrollState())) { actions() }
        }
    }
}

@Composable
private fun GenerationPanel(generation: StoryGenerationState, emit: (StoryEditorUiIntent) -> Unit) {
    // Idle draws nothing. Preparing and Applying share a progress bar and differ only in their
    // label; Failed reuses the error notice.
    when (generation) {
        StoryGenerationState.Idle -> Unit
        StoryGenerationState.Preparing, StoryGenerationState.Applying -> Column {
            LinearProgressIndicator(Modifier.fillMaxWidth())
            Text(
                stringResource(
                    if (generation == StoryGenerationState.Preparing) R.string.story_generation_status_preparing else R.string.story_generation_status_applying,
                ),
                style = MaterialTheme.typography.labelMedium,
            )
        }
        is StoryGenerationState.Streaming -> StoryGenerationStatusCard(generation) { emit(StoryEditorUiIntent.ToggleReasoningExpanded) }
        is StoryGenerationState.Failed -> Notice(generation.message) {
            TextButton(onClick = { emit(StoryEditorUiIntent.RetryGeneration) }, content = Parts.retryButtonText)
            // Insert and Copy appear only when non-blank text arrived before the failure; Retry
            // and Discard always show.
            if (generation.partialText.isNotBlank()) {
                TextButton(onClick = { emit(StoryEditorUiIntent.InsertPartial) }, content = Parts.insertPartialButtonText)
                TextButton(onClick = { emit(StoryEditorUiIntent.CopyGenerated) }, content = Parts.copyButtonText)
            }
            TextButton(onClick = { emit(StoryEditorUiIntent.DismissGeneration) }) { Text(stringResource(R.string.story_discard)) }
        }
    }
}

/**
 * The phase and elapsed time of a running generation, with its reasoning: a one-line preview that
 * opens the full text, which follows its end unless the user scrolled away.
 */
@Composable
internal fun StoryGenerationStatusCard(state: StoryGenerationState.Streaming, onToggleReasoning: () -> Unit) {
    // Starts at the first composition's clock reading and is refreshed by the ticker below;
    // remember keeps it across recompositions.
    var now by remember { mutableLongStateOf(SystemClock.elapsedRealtime()) }
    // Ticks for ten minutes at most, so a stalled clock never keeps the screen busy for good.
    LaunchedEffect(state.startedAtElapsedRealtime) {
        // After 600 one-second ticks, the elapsed count freezes at its last value until a new
        // startedAtElapsedRealtime restarts the effect.
        repeat(600) {
            delay(1_000)
            now = SystemClock.elapsedRealtime()
        }
    }
    // Whole seconds since the start, floored at 0. For example, a start at 10_000 and now at
    // 18_500 give 8.
    val seconds = ((now - state.startedAtElapsedRealtime) / 1_000).toInt().coerceAtLeast(0)
    Surface(color = MaterialTheme.colorScheme.secondaryContainer, shape = MaterialTheme.shapes.medium) {
        Column(Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp)
                Text(
                    stringResource(
                        when (state.phase) {
                            StoryGenerationPhase.AwaitingResponse -> R.string.story_generation_status_waiting
                            StoryGenerationPhase.Connected -> R.string.story_generation_status_connected
                            StoryGenerationPhase.Reasoning -> R.string.story_generation_status_reasoning
                            StoryGenerationPhase.Writing -> R.string.story_generation_status_writing
                        },
                    ),
                    Modifier.weight(1f),
                    style = MaterialTheme.typography.labelLarge,
                )
                Text(stringResource(R.string.story_generation_elapsed_seconds, seconds), style = MaterialTheme.typography.labelSmall)
            }
            // The enum comparison covers AwaitingResponse and Connected but not Reasoning or
            // Writing. For example, 25 seconds while Connected shows the hint, while 25 seconds
            // while Writing does not.
            if (seconds >= SLOW_RESPONSE_SECONDS && state.phase <= StoryGenerationPhase.Connected) {
                Text(stringResource(R.string.story_generation_slow_hint), style = MaterialTheme.typography.bodySmall)
            }
            // The one-line, ellipsised preview also acts as the toggle for the expanded detail,
            // and it is drawn only when it is not blank.
            if (state.reasoningPreview.isNotBlank()) {
                Text(
                    state.reasoningPreview,
                    Modifier.fillMaxWidth().clickable(onClick = onToggleReasoning),
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // These flags are remembered inside the expanded branch, so collapsing and reopening
            // the detail resets them to following the end.
            if (state.isReasoningExpanded) {
                val scrollState = rememberScrollState()
                val manualScroll = remember { mutableStateOf(false) }
                val followBottom = remember { mutableStateOf(true) }
                // Changes in scroll activity go to StoryGenerationReasoningDetailCollector
                // together with both flags, which lets it update followBottom.
                LaunchedEffect(scrollState) {
                    snapshotFlow { scrollState.isScrollInProgress }
                        .collect(StoryGenerationReasoningDetailCollector(scrollState, manualScroll, followBottom))
                }
                // Each new reasoningDetail restarts this effect; if the detail is still following,
                // it scrolls to maxValue as read at that moment.
                LaunchedEffect(state.reasoningDetail) {
                    if (followBottom.value) StoryGenerationReasoningDetailScroller(scrollState)(scrollState.maxValue)
                }
                // With requireUnconsumed = false, awaitFirstDown still sees a touch after the
                // scroll modifier consumes it, so any finger down sets manualScroll.
                Text(
                    state.reasoningDetail,
                    Modifier.heightIn(max = 160.dp)
                        .pointerInput(Unit) { awaitEachGesture { awaitFirstDown(requireUnconsumed = false).also { manualScroll.value = true } } }
                        .verticalScroll(scrollState),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

/**
 * True once the position reaches maxValue, which includes content that fits without scrolling,
 * where both values are 0.
 */
internal fun ScrollState.isAtBottom(): Boolean = value >= maxValue

@Composable
private fun StoryEditorDialogs(state: StoryEditorUiState.Normal, emit: (StoryEditorUiIntent) -> Unit) {
    // One shared dismiss action emits DismissDialog for every dialog's outside tap, cancel button
    // and close.
    val dismiss = { emit(StoryEditorUiIntent.DismissDialog) }
    // The context is captured here for the prompt inspector's clipboard copy.
    val context = LocalContext.current
    // Fixes the dismiss action and the cancel label, so the destructive dialogs differ only by
    // title, message, confirm label and intent.
    @Composable
    fun danger(title: Int, text: Int, confirm: Int, intent: StoryEditorUiIntent) = AppDangerDialog(
        dismiss, stringResource(title), stringResource(text), stringResource(confirm), { emit(intent) }, stringResource(R.string.cancel),
    )
    // Binding dialog with val lets each branch read its own fields through a smart cast.
    when (val dialog = state.dialog) {
        StoryEditorDialogState.None -> Unit
        is StoryEditorDialogState.StructureTitleEditor -> AlertDialog(
            onDismissRequest = dismiss,
            title = { Text(stringResource(R.string.story_structure_title)) },
            text = {
                OutlinedTextField(dialog.title, { emit(StoryEditorUiIntent.ChangeStructureTitle(it)) }, Modifier.fillMaxWidth(), placeholder = Parts.titleLabel, singleLine = true)
            },
            confirmButton = {
                TextButton(onClick = { emit(StoryEditorUiIntent.ConfirmStructureTitle) }, enabled = dialog.title.isNotBlank()) {
                    Text(stringResource(R.string.confirm))
                }
            },
            dismissButton = { TextButton(onClick = dismiss) { Text(stringResource(R.string.cancel)) } },
        )
        is StoryEditorDialogState.DeleteChapter ->
            danger(R.string.story_delete_chapter, R.string.story_delete_chapter_message, R.string.delete, StoryEditorUiIntent.ConfirmDelete)
        is StoryEditorDialogState.DeleteVolume ->
            danger(R.string.story_delete_volume, R.string.story_delete_volume_message, R.string.delete, StoryEditorUiIntent.ConfirmDelete)
        is StoryEditorDialogState.MoveChapter -> StoryMoveChapterDialog(
            dismiss, dialog.chapterTitle, dialog.options, dialog.currentVolumeId, dialog.moving,
            { emit(StoryEditorUiIntent.SelectMoveDestination(it)) },
            {
                // With no selected volume, the move goes to Ungrouped. For example,
                // selectedVolumeId 7 sends Volume(7), while null sends Ungrouped.
                val destination = dialog.selectedVolumeId?.let { StoryChapterDestination.Volume(it) } ?: StoryChapterDestination.Ungrouped
                // The chapter id comes from the dialog state, not from the open chapter, so the
                // move targets the chapter the dialog was opened for.
                emit(StoryEditorUiIntent.MoveChapter(dialog.chapterId, destination))
            },
        )
        is StoryEditorDialogState.PromptInspector -> PromptInspectorDialog(dialog.inspection, { context.copyToClipboard(it) }, dismiss)
        is StoryEditorDialogState.ImportPreview -> AlertDialog(
            onDismissRequest = dismiss,
            title = { Text(stringResource(R.string.story_import_preview)) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The import title is owned by state, so each edit emits ChangeImportTitle;
                    // confirming does not check that the title is blank-free.
                    OutlinedTextField(dialog.title, { emit(StoryEditorUiIntent.ChangeImportTitle(it)) }, Modifier.fillMaxWidth(), placeholder = Parts.titleLabel, singleLine = true)
                    // The summary reads the chapter count from the draft and the volume count from
                    // the size of its volumes list.
                    Text(stringResource(R.string.story_import_summary, dialog.draft.chapterCount, dialog.draft.volumes.size))
                }
            },
            confirmButton = {
                TextButton(onClick = { emit(StoryEditorUiIntent.ConfirmImport) }) { Text(stringResource(R.string.story_import_create)) }
            },
            dismissButton = { TextButton(onClick = dismiss) { Text(stringResource(R.string.cancel)) } },
        )
        is StoryEditorDialogState.Leave -> danger(
            R.string.story_discard,
            if (dialog.generation) R.string.story_resolve_partial_before_leaving else R.string.story_leave_with_unsaved_draft,
            R.string.story_discard,
            StoryEditorUiIntent.Discard,
        )
    }
}
