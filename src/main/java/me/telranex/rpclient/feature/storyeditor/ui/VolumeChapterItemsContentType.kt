/*
 * Maps a lazy-list index to a content type by applying the supplied contentType function to the
 * item at that position.
 */
package me.telranex.rpclient.feature.storyeditor.ui

import me.telranex.rpclient.feature.storyeditor.model.StoryChapterOutlineItem

internal class VolumeChapterItemsContentType(
    private val contentType: (StoryChapterOutlineItem) -> Any?,
    private val items: List<StoryChapterOutlineItem>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
