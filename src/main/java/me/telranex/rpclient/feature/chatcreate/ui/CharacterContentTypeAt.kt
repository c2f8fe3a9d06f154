/*
 * Turns an item-based content-type function into an index-based one by applying contentType to the
 * character at that index.
 */
package me.telranex.rpclient.feature.chatcreate.ui

import me.telranex.rpclient.feature.chatcreate.model.ChatCreateCharacterItem

internal class CharacterContentTypeAt(
    private val contentType: (Any) -> Any?,
    private val items: List<ChatCreateCharacterItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
