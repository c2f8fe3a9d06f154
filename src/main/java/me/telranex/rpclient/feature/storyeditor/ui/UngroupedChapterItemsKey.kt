/*
 * Maps a lazy-list index to an item key by applying the supplied key function to the item there.
 */
package me.telranex.rpclient.feature.storyeditor.ui

import me.telranex.rpclient.feature.storyeditor.model.StoryChapterOutlineItem

internal class UngroupedChapterItemsKey(
    private val key: (StoryChapterOutlineItem) -> Any,
    private val items: List<StoryChapterOutlineItem>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
