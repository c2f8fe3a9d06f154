/*
 * Builds one chapter row of the outline list, working out from its position and the shared
 * structure state whether it is the current chapter and which move and delete controls apply.
 */
package me.telranex.rpclient.feature.storyeditor.ui

import androidx.compose.runtime.Composable
import me.telranex.rpclient.feature.storyeditor.model.StoryChapterOutlineItem
import me.telranex.rpclient.feature.storyeditor.presentation.StoryEditorStructureState
import me.telranex.rpclient.feature.storyeditor.presentation.StoryEditorUiIntent

/**
 * 故事大纲单章 item 组件类：绘制章节 LazyColumn 的一条章节行。
 */
internal class StoryOutlineChapterContent(
    private val index: Int,
    private val chapter: StoryChapterOutlineItem,
    private val structureState: StoryEditorStructureState,
    private val controlsEnabled: Boolean,
    private val totalChapterCount: Int,
    private val emit: (StoryEditorUiIntent) -> Unit,
) {
    @Composable
    operator fun invoke(isDragging: Boolean) {
        val isCurrentChapter = chapter.id == structureState.currentChapterId
        val canMoveUp = index > 0
        // Down moves are allowed only above the last ungrouped chapter; with four, lastIndex is 3,
        // so indices 0 to 2 qualify, while 3 and negative indices do not.
        val canMoveDown = index in 0 until structureState.ungroupedChapters.lastIndex
        // Delete stays disabled while only one chapter remains in total.
        StoryChapterOutlineRow(
            index = index,
            chapter = chapter,
            isCurrentChapter = isCurrentChapter,
            isDragging = isDragging,
            controlsEnabled = controlsEnabled,
            canMoveUp = canMoveUp,
            canMoveDown = canMoveDown,
            canDelete = totalChapterCount > 1,
            emit = emit,
        )
    }
}
