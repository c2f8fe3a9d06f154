/*
 * Renders one draggable chapter row inside a volume. The item at a lazy-list index is located
 * within the volume's own chapter list, and that position decides which move controls
 * StoryChapterOutlineRow enables. The current-chapter flag comes from comparing ids with the
 * structure state, and the delete flag from the overall chapter count.
 */
package me.telranex.rpclient.feature.storyeditor.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import me.telranex.rpclient.feature.storyeditor.model.StoryChapterOutlineItem
import me.telranex.rpclient.feature.storyeditor.model.StoryVolumeOutlineItem
import me.telranex.rpclient.feature.storyeditor.presentation.StoryEditorStructureState
import me.telranex.rpclient.feature.storyeditor.presentation.StoryEditorUiIntent
import me.telranex.rpclient.ui.widgets.DraggableItem
import me.telranex.rpclient.ui.widgets.LazyListDragDropState

internal class VolumeChapterItemContent(
    private val items: List<StoryChapterOutlineItem>,
    private val volume: StoryVolumeOutlineItem,
    private val dragDropState: LazyListDragDropState,
    private val structureState: StoryEditorStructureState,
    private val controlsEnabled: Boolean,
    private val totalChapterCount: Int,
    private val emit: (StoryEditorUiIntent) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val item = items[index]
        // The result is -1 when the item is not among volume.chapters, and both move flags then
        // come out false.
        val chapterIndex = volume.chapters.indexOfFirst { chapter ->
            chapter.id == item.id
        }
        // With three chapters, position 0 allows only moving down and position 2 only moving up,
        // since lastIndex is 2. Delete stays off when totalChapterCount is 1.
        scope.DraggableItem(
            state = dragDropState,
            key = chapterOutlineKey(item.id),
        ) { isDragging ->
            StoryChapterOutlineRow(
                index = chapterIndex,
                chapter = item,
                isCurrentChapter = item.id == structureState.currentChapterId,
                isDragging = isDragging,
                controlsEnabled = controlsEnabled,
                canMoveUp = chapterIndex > 0,
                canMoveDown = chapterIndex >= 0 && chapterIndex < volume.chapters.lastIndex,
                canDelete = totalChapterCount > 1,
                emit = emit,
            )
        }
    }
}
