/*
 * Adapts a per-item key function to lookup by index for the lazy list; an out-of-range index
 * throws.
 */
package me.telranex.rpclient.feature.characterlist.ui

import me.telranex.rpclient.feature.characterlist.model.CharacterListItem

// Maps an item index to key(items[index]).
class ItemKeyAt(
    private val key: (CharacterListItem) -> Any,
    private val items: List<CharacterListItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
