/*
 * Turns an item-based content-type function into an index-based one by applying contentType to the
 * lorebook group at that index.
 */
package me.telranex.rpclient.feature.chatcreate.ui

import me.telranex.rpclient.feature.chatcreate.model.ChatCreateLorebookGroupItem

internal class LorebookGroupContentTypeAt(
    private val contentType: (Any) -> Any?,
    private val items: List<ChatCreateLorebookGroupItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
