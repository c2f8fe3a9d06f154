/*
 * Turns an item-based content type function into an index-based one by reading items[index].
 * Out-of-range indexes throw.
 */
package me.telranex.rpclient.feature.chat.ui

import me.telranex.rpclient.feature.chat.model.ChatLorebookGroupItem

internal class LorebookGroupContentType(
    private val contentType: (item: ChatLorebookGroupItem) -> Any?,
    private val items: List<ChatLorebookGroupItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
