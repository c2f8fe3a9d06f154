/*
 * Turns an (index, item) key function into an index-only one by looking up items[index], so lazy
 * list rows can be keyed.
 */
package me.telranex.rpclient.feature.chat.ui

import me.telranex.rpclient.feature.chat.model.ChatMessageUiModel

internal class ChatNormalMessageKey(
    private val key: (index: Int, item: ChatMessageUiModel) -> Any,
    private val items: List<ChatMessageUiModel>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
