/*
 * Adapts a per-item content-type function to the index-based form a lazy list asks for, by looking
 * up items[index].
 */
package me.telranex.rpclient.feature.storycreate.ui

import me.telranex.rpclient.feature.storycreate.model.StoryCreateCharacterItem

internal class CharacterItemsContentType(
    private val contentType: (StoryCreateCharacterItem) -> Any?,
    private val items: List<StoryCreateCharacterItem>
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
