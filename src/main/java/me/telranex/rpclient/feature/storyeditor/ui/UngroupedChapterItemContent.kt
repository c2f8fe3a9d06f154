/*
 * Renders one draggable row of the ungrouped chapter list. The lazy-list index picks an item from
 * the captured items, and the item's position among the structure state's ungrouped chapters is
 * looked up. Both are handed, with the drag flag, to ChapterDragItemContent inside a DraggableItem
 * keyed through chapterOutlineKey of the chapter id.
 */
package me.telranex.rpclient.feature.storyeditor.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import me.telranex.rpclient.feature.storyeditor.model.StoryChapterOutlineItem
import me.telranex.rpclient.feature.storyeditor.presentation.StoryEditorStructureState
import me.telranex.rpclient.feature.storyeditor.presentation.StoryEditorUiIntent
import me.telranex.rpclient.ui.widgets.DraggableItem
import me.telranex.rpclient.ui.widgets.LazyListDragDropState

internal class UngroupedChapterItemContent(
    private val items: List<StoryChapterOutlineItem>,
    private val structureState: StoryEditorStructureState,
    private val dragDropState: LazyListDragDropState,
    private val controlsEnabled: Boolean,
    private val totalChapterCount: Int,
    private val emit: (StoryEditorUiIntent) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must lie within items; an out-of-range index throws.
        val item = items[index]
        // The position is searched in ungroupedChapters rather than taken from index, so it is -1
        // when the item is absent from that list.
        val chapterIndex = structureState.ungroupedChapters.indexOfFirst { chapter ->
            chapter.id == item.id
        }
        scope.DraggableItem(
            state = dragDropState,
            key = chapterOutlineKey(item.id),
        ) { isDragging ->
            ChapterDragItemContent(
                index = chapterIndex,
                item = item,
                structureState = structureState,
                controlsEnabled = controlsEnabled,
                totalChapterCount = totalChapterCount,
                emit = emit,
                isDragging = isDragging,
            )
        }
    }
}
