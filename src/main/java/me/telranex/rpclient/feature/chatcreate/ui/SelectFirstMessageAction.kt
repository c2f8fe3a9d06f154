/*
 * Stored click handler that emits a SelectFirstMessage intent with the index given at
 * construction.
 */
package me.telranex.rpclient.feature.chatcreate.ui

import me.telranex.rpclient.feature.chatcreate.presentation.ChatCreateUiIntent

internal class SelectFirstMessageAction(
    private val emit: (ChatCreateUiIntent) -> Unit,
    private val index: Int,
) : () -> Unit {
    override fun invoke() = emit(ChatCreateUiIntent.SelectFirstMessage(index))
}
