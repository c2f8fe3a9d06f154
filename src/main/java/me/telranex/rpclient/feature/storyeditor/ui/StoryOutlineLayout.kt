/*
 * Draws the story outline page: ungrouped chapters first, then each volume's header, an optional
 * empty-volume placeholder and the volume's chapters, all in one lazy list. Every row gets a
 * string key built from the prefixes below. The drag state reports the keys of the dragged row and
 * the row it crosses, and dropIntent turns each such pair into a DropChapter intent, so one drag
 * can send several intents before onDragEnd sends CommitChapterOrder. Buttons and menus send
 * intents through emit and are disabled while generation is not Idle.
 */
package me.telranex.rpclient.feature.storyeditor.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.DragIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import me.telranex.rpclient.R
import me.telranex.rpclient.feature.storyeditor.model.StoryChapterDropPosition
import me.telranex.rpclient.feature.storyeditor.model.StoryChapterDropTarget
import me.telranex.rpclient.feature.storyeditor.model.StoryChapterOutlineItem
import me.telranex.rpclient.feature.storyeditor.model.StoryStructureTitleTarget
import me.telranex.rpclient.feature.storyeditor.model.StoryVolumeOutlineItem
import me.telranex.rpclient.feature.storyeditor.presentation.StoryEditorStructureState
import me.telranex.rpclient.feature.storyeditor.presentation.StoryEditorUiIntent
import me.telranex.rpclient.feature.storyeditor.presentation.StoryEditorUiState
import me.telranex.rpclient.feature.storyeditor.presentation.StoryGenerationState
import me.telranex.rpclient.ui.widgets.AppTopBar
import me.telranex.rpclient.ui.widgets.RpSectionHeader
import me.telranex.rpclient.ui.widgets.rememberLazyListDragDropState
import me.telranex.rpclient.feature.storyeditor.ui.StoryEditorLayoutSingletons as Parts

/**
 * These prefixes make the row keys that dropIntent parses back, so a row keyed any other way is
 * never a drop target; for example, chapter 42 gets the key "chapter:42".
 */
private const val CHAPTER_KEY = "chapter:"
private const val VOLUME_KEY = "volume:"
private const val EMPTY_VOLUME_KEY = "volume-empty:"
/**
 * The key of the ungrouped header row, which is also the drop target for the start of the
 * ungrouped part.
 */
private const val UNGROUPED_KEY = "ungrouped"

/**
 * The key is returned as Any to match lazy-list keys, but it is always a String such as
 * "chapter:7", which is the form dropIntent expects for the dragged row.
 */
internal fun chapterOutlineKey(chapterId: Long): Any = "$CHAPTER_KEY$chapterId"

/**
 * Where a dragged chapter goes when it crosses the row with key to: that chapter's place, or the
 * start of a volume. Crossing its own volume's header upwards takes it to the end of the part above.
 */
private fun dropIntent(structure: StoryEditorStructureState, from: Any, to: Any): StoryEditorUiIntent? {
    // Only a chapter row can be dragged into a new place: a key that is not a String, lacks the
    // chapter prefix or has a non-numeric suffix yields no intent.
    val chapterId = (from as? String)?.removePrefix(CHAPTER_KEY)?.toLongOrNull() ?: return null
    val key = to as? String ?: return null
    val target = when {
        // Crossing another chapter's row targets that chapter's place.
        key.startsWith(CHAPTER_KEY) -> StoryChapterDropTarget.Chapter(key.removePrefix(CHAPTER_KEY).toLong())
        // The placeholder shown under an empty volume puts the chapter at that volume's start,
        // since the volume has no chapter row to cross.
        key.startsWith(EMPTY_VOLUME_KEY) -> StoryChapterDropTarget.Container(key.removePrefix(EMPTY_VOLUME_KEY).toLong(), StoryChapterDropPosition.Start)
        // The ungrouped header moves the chapter to the start of the ungrouped part, shown by a
        // null container. The "ungrouped-empty" placeholder matches no branch, so it yields null.
        key == UNGROUPED_KEY -> StoryChapterDropTarget.Container(null, StoryChapterDropPosition.Start)
        key.startsWith(VOLUME_KEY) -> {
            val volumeId = key.removePrefix(VOLUME_KEY).toLong()
            // If the dragged chapter already belongs to this volume, crossing the header can only
            // be an upward move out of it. With volumes [A(1), B(2)], a chapter of B crossing
            // "volume:2" gets above = 1 and goes to the end of A. For the first volume,
            // getOrNull(-1) is null, so the chapter goes to the end of the ungrouped part.
            if (structure.chapters.firstOrNull { it.id == chapterId }?.volumeId == volumeId) {
                val above = structure.volumes.getOrNull(structure.volumes.indexOfFirst { it.id == volumeId } - 1)?.id
                StoryChapterDropTarget.Container(above, StoryChapterDropPosition.End)
            } else {
                // A chapter from elsewhere that crosses this header goes to the start of the
                // volume.
                StoryChapterDropTarget.Container(volumeId, StoryChapterDropPosition.Start)
            }
        }
        else -> return null
    }
    return StoryEditorUiIntent.DropChapter(chapterId, target)
}

/** The chapters outside volumes, then each volume with its chapters; a long press drags a chapter. */
@Composable
internal fun StoryOutlinePage(state: StoryEditorUiState.Normal, emit: (StoryEditorUiIntent) -> Unit) {
    val structure = state.structure
    // Every add button and menu below takes this flag, so structure edits are blocked while a
    // generation runs.
    val enabled = state.generation == StoryGenerationState.Idle
    val listState = rememberLazyListState()
    // onMove may fire once for each row crossed; the order is committed once, when the drag ends.
    val dragState = rememberLazyListDragDropState(
        listState,
        onMove = { from, to -> dropIntent(structure, from, to)?.let(emit) },
        onDragEnd = { emit(StoryEditorUiIntent.CommitChapterOrder) },
    )
    Scaffold(
        topBar = {
            AppTopBar(stringResource(R.string.story_outline), onBack = { emit(StoryEditorUiIntent.ClosePage) }) {
                IconButton(
                    onClick = { emit(StoryEditorUiIntent.OpenStructureTitleEditor(StoryStructureTitleTarget.NewVolume)) },
                    enabled = enabled,
                    content = Parts.addVolumeIcon,
                )
            }
        },
    ) { padding ->
        val total = structure.chapters.size
        val ungrouped = structure.ungroupedChapters
        LazyColumn(
            Modifier.fillMaxSize().padding(padding),
            state = listState,
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // This header row uses UNGROUPED_KEY, so it doubles as a drop target.
            item(key = UNGROUPED_KEY) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.weight(1f)) { RpSectionHeader(stringResource(R.string.story_ungrouped_chapters)) }
                    IconButton(
                        onClick = { emit(StoryEditorUiIntent.OpenStructureTitleEditor(StoryStructureTitleTarget.NewChapter(null))) },
                        enabled = enabled,
                        content = Parts.addChapterIcon,
                    )
                }
            }
            if (ungrouped.isEmpty()) item(key = "ungrouped-empty") { Text(stringResource(R.string.story_no_ungrouped_chapters)) }
            // Chapter rows are keyed through chapterOutlineKey, so their keys match the chapter
            // prefix that dropIntent parses.
            items(
                ungrouped.size,
                UngroupedChapterItemsKey({ chapterOutlineKey(it.id) }, ungrouped),
                UngroupedChapterItemsContentType(UngroupedChapterItemsNullContentType, ungrouped),
            ) { UngroupedChapterItemContent(ungrouped, structure, dragState, enabled, total, emit)(this, it) }
            // Keys carry the volume id, so headers and placeholders of different volumes stay
            // distinct.
            structure.volumes.forEach { volume ->
                item(key = "$VOLUME_KEY${volume.id}") { VolumeHeader(volume, enabled, emit) }
                if (volume.chapters.isEmpty()) {
                    item(key = "$EMPTY_VOLUME_KEY${volume.id}") {
                        Text(stringResource(R.string.story_empty_volume_guide), style = MaterialTheme.typography.bodySmall)
                    }
                }
                items(
                    volume.chapters.size,
                    VolumeChapterItemsKey({ chapterOutlineKey(it.id) }, volume.chapters),
                    VolumeChapterItemsContentType(VolumeChapterItemsNullContentType, volume.chapters),
                ) { VolumeChapterItemContent(volume.chapters, volume, dragState, structure, enabled, total, emit)(this, it) }
            }
        }
    }
}

/**
 * A volume's title and chapter count, a button that adds a chapter inside this volume, and a menu
 * to rename or delete it; both menu intents are non-null, so both items are always enabled.
 */
@Composable
private fun VolumeHeader(volume: StoryVolumeOutlineItem, enabled: Boolean, emit: (StoryEditorUiIntent) -> Unit) {
    Row(Modifier.fillMaxWidth().padding(top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(volume.title, style = MaterialTheme.typography.titleMedium)
            Text(stringResource(R.string.story_chapter_count, volume.chapters.size), style = MaterialTheme.typography.labelSmall)
        }
        IconButton(
            onClick = { emit(StoryEditorUiIntent.OpenStructureTitleEditor(StoryStructureTitleTarget.NewChapter(volume.id))) },
            enabled = enabled,
            content = Parts.addChapterToVolumeIcon,
        )
        // A volume and a chapter row share this menu, each with its own list of actions.
        ActionMenu(
            enabled,
            Parts.volumeMenuIcon,
            listOf(
                R.string.rename to StoryEditorUiIntent.OpenStructureTitleEditor(StoryStructureTitleTarget.Volume(volume.id)),
                R.string.story_delete_volume to StoryEditorUiIntent.DeleteVolume(volume.id),
            ),
            emit,
        )
    }
}

/** A menu button; each action is a label with the intent it sends, null for a disabled one. */
@Composable
private fun ActionMenu(
    enabled: Boolean,
    icon: @Composable () -> Unit,
    actions: List<Pair<Int, StoryEditorUiIntent?>>,
    emit: (StoryEditorUiIntent) -> Unit,
) {
    // Each menu keeps its own open flag, remembered only while the menu stays in composition.
    var open by remember { mutableStateOf(false) }
    Box {
        // The disabled button keeps the whole menu from opening; a null intent instead disables a
        // single item.
        IconButton(onClick = { open = true }, enabled = enabled, content = icon)
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            actions.forEach { (label, intent) ->
                DropdownMenuItem(text = { Text(stringResource(label)) }, enabled = intent != null, onClick = {
                    open = false
                    intent?.let(emit)
                })
            }
        }
    }
}

/**
 * A chapter of the outline: a click opens it; its menu renames, moves or deletes it.
 */
@Composable
internal fun StoryChapterOutlineRow(
    index: Int,
    chapter: StoryChapterOutlineItem,
    isCurrentChapter: Boolean,
    isDragging: Boolean,
    controlsEnabled: Boolean,
    canMoveUp: Boolean,
    canMoveDown: Boolean,
    canDelete: Boolean,
    emit: (StoryEditorUiIntent) -> Unit,
) {
    // A click selects the chapter; when controls are disabled, the row cannot be clicked.
    Surface(
        onClick = { emit(StoryEditorUiIntent.SelectChapter(chapter.id)) },
        enabled = controlsEnabled,
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.medium,
        color = if (isCurrentChapter) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceContainerLow,
        shadowElevation = if (isDragging) 6.dp else 0.dp,
    ) {
        Row(Modifier.padding(horizontal = 8.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Rounded.DragIndicator, contentDescription = stringResource(R.string.story_drag_handle))
            Column(Modifier.weight(1f).padding(horizontal = 8.dp)) {
                // The index is zero-based, so index 0 with title "Intro" shows "1. Intro".
                Text("${index + 1}. ${chapter.title}", maxLines = 1, overflow = TextOverflow.Ellipsis)
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                    if (isCurrentChapter) Badge(MaterialTheme.colorScheme.primary, MaterialTheme.colorScheme.onPrimary, Parts.activeChapterLabel)
                    // A chapter with zero characters gets the draft badge.
                    if (chapter.characterCount == 0) {
                        Badge(MaterialTheme.colorScheme.secondaryContainer, MaterialTheme.colorScheme.onSecondaryContainer, Parts.draftChapterLabel)
                    }
                    Text(stringResource(R.string.story_character_count, chapter.characterCount), style = MaterialTheme.typography.labelSmall)
                }
            }
            ActionMenu(
                controlsEnabled,
                Parts.chapterMenuIcon,
                listOf(
                    R.string.rename to StoryEditorUiIntent.OpenStructureTitleEditor(StoryStructureTitleTarget.Chapter(chapter.id)),
                    R.string.move_up to StoryEditorUiIntent.MoveChapterBy(chapter.id, -1).takeIf { canMoveUp },
                    R.string.move_down to StoryEditorUiIntent.MoveChapterBy(chapter.id, 1).takeIf { canMoveDown },
                    R.string.story_move_chapter to StoryEditorUiIntent.OpenMoveChapter(chapter.id),
                    R.string.story_delete_chapter to StoryEditorUiIntent.DeleteChapter(chapter.id).takeIf { canDelete },
                ),
                emit,
            )
        }
    }
}

/**
 * A small tinted surface that sets the content color for the label inside it.
 */
@Composable
private fun Badge(color: Color, contentColor: Color, content: @Composable () -> Unit) {
    Surface(color = color, contentColor = contentColor, shape = MaterialTheme.shapes.small, content = content)
}

/**
 * Builds the chapter content from the given data, then calls the result with the current dragging
 * flag.
 */
@Composable
internal fun ChapterDragItemContent(
    index: Int,
    item: StoryChapterOutlineItem,
    structureState: StoryEditorStructureState,
    controlsEnabled: Boolean,
    totalChapterCount: Int,
    emit: (StoryEditorUiIntent) -> Unit,
    isDragging: Boolean,
) {
    StoryOutlineChapterContent(index, item, structureState, controlsEnabled, totalChapterCount, emit)(isDragging)
}
