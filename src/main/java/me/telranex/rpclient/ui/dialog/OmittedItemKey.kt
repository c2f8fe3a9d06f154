/*
 * Maps a list index to the key that the supplied function computes for that omitted item.
 */
package me.telranex.rpclient.ui.dialog

import me.telranex.rpclient.libs.prompt.PromptOmittedItem

internal class OmittedItemKey(
    private val key: (PromptOmittedItem) -> Any,
    private val items: List<PromptOmittedItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
