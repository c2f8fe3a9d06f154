/*
 * Returns the role of the message at the given index. An out-of-range index throws.
 */
package me.telranex.rpclient.feature.chat.ui

import me.telranex.rpclient.feature.chat.model.ChatMessageUiModel

internal class ChatNormalMessageRole(
    private val items: List<ChatMessageUiModel>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = items[index].role
}
