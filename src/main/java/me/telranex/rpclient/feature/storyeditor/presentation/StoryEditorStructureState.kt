package me.telranex.rpclient.feature.storyeditor.presentation

import me.telranex.rpclient.feature.storyeditor.model.StoryChapterOutlineItem
import me.telranex.rpclient.feature.storyeditor.model.StoryVolumeOutlineItem

/**
 * chapters lists every chapter in outline order: the ungrouped ones, then each volume's.
 */
internal data class StoryEditorStructureState(
    val currentChapterId: Long,
    val currentChapterTitle: String,
    val volumes: List<StoryVolumeOutlineItem> = emptyList(),
    val chapters: List<StoryChapterOutlineItem> = emptyList(),
) {
    val ungroupedChapters: List<StoryChapterOutlineItem> get() = chapters.filter { it.volumeId == null }
}
