/*
 * Maps a list index to its item's key through the given key function, for index-based lazy list
 * keys.
 */
package me.telranex.rpclient.feature.storycreate.ui

import me.telranex.rpclient.feature.storycreate.model.StoryCreateCharacterItem

internal class CharacterItemsKey(
    private val key: (StoryCreateCharacterItem) -> Any,
    private val items: List<StoryCreateCharacterItem>
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
