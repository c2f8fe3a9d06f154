/*
 * Maps a list index to the content type that the supplied function gives the omitted item there.
 */
package me.telranex.rpclient.ui.dialog

import me.telranex.rpclient.libs.prompt.PromptOmittedItem

internal class OmittedItemContentType(
    private val contentType: (PromptOmittedItem) -> Any?,
    private val items: List<PromptOmittedItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
