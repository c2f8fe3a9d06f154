/*
 * Describes what a dragged chapter is dropped onto: another chapter by id, or a container with an
 * edge position.
 */
package me.telranex.rpclient.feature.storyeditor.model

internal sealed class StoryChapterDropTarget {
    data class Chapter(val chapterId: Long) : StoryChapterDropTarget()
    /**
     * volumeId is nullable, and position picks the start or the end of the container.
     */
    data class Container(
        val volumeId: Long?,
        val position: StoryChapterDropPosition
    ) : StoryChapterDropTarget()
}
