/*
 * Adapts a per-item contentType function to lookup by index; an out-of-range index throws, and
 * null results are returned unchanged.
 */
package me.telranex.rpclient.feature.characterlist.ui

import me.telranex.rpclient.feature.characterlist.model.CharacterListItem

// Maps an item index to contentType(items[index]).
class ItemContentTypeAt(
    private val contentType: (CharacterListItem) -> Any?,
    private val items: List<CharacterListItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
