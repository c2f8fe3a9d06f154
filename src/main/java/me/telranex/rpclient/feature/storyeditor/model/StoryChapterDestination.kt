/*
 * Names where a chapter is placed: outside every volume, or inside one volume.
 */
package me.telranex.rpclient.feature.storyeditor.model

internal sealed class StoryChapterDestination {
    data object Ungrouped : StoryChapterDestination()
    /**
     * Identifies the target volume by its id.
     */
    data class Volume(val volumeId: Long) : StoryChapterDestination()
}
