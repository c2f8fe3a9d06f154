package me.telranex.rpclient.feature.storyeditor.model

/**
 * What a confirmed title applies to: a new volume or chapter, or the rename of one.
 */
sealed class StoryStructureTitleTarget {
    data object NewVolume : StoryStructureTitleTarget()
    data class NewChapter(val volumeId: Long?) : StoryStructureTitleTarget()
    data class Volume(val volumeId: Long) : StoryStructureTitleTarget()
    data class Chapter(val chapterId: Long) : StoryStructureTitleTarget()
}
