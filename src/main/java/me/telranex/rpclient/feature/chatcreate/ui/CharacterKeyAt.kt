/*
 * Applies key to the character at an index; an index outside items throws from the list lookup.
 */
package me.telranex.rpclient.feature.chatcreate.ui

import me.telranex.rpclient.feature.chatcreate.model.ChatCreateCharacterItem

internal class CharacterKeyAt(
    private val key: (Any) -> Any,
    private val items: List<ChatCreateCharacterItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
