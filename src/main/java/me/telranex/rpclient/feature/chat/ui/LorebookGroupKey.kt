/*
 * Turns an item-based key function into an index-based one by reading items[index], for use as
 * lazy list keys.
 */
package me.telranex.rpclient.feature.chat.ui

import me.telranex.rpclient.feature.chat.model.ChatLorebookGroupItem

internal class LorebookGroupKey(
    private val key: (item: ChatLorebookGroupItem) -> Any,
    private val items: List<ChatLorebookGroupItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
