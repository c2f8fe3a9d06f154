/*
 * Adapts a per-item content-type function for lorebook groups to the index-based form a lazy list
 * asks for, by looking up items[index].
 */
package me.telranex.rpclient.feature.storycreate.ui

import me.telranex.rpclient.feature.storycreate.model.StoryCreateLorebookGroupItem

internal class LorebookGroupItemsContentType(
    private val contentType: (StoryCreateLorebookGroupItem) -> Any?,
    private val items: List<StoryCreateLorebookGroupItem>
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
