/*
 * Maps a list index to its lorebook group's key through the given key function, for index-based
 * lazy list keys.
 */
package me.telranex.rpclient.feature.storycreate.ui

import me.telranex.rpclient.feature.storycreate.model.StoryCreateLorebookGroupItem

internal class LorebookGroupItemsKey(
    private val key: (StoryCreateLorebookGroupItem) -> Any,
    private val items: List<StoryCreateLorebookGroupItem>
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
