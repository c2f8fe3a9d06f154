/*
 * Applies key to the lorebook group at an index, turning an item-based key into an index-based
 * one.
 */
package me.telranex.rpclient.feature.chatcreate.ui

import me.telranex.rpclient.feature.chatcreate.model.ChatCreateLorebookGroupItem

internal class LorebookGroupKeyAt(
    private val key: (Any) -> Any,
    private val items: List<ChatCreateLorebookGroupItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
