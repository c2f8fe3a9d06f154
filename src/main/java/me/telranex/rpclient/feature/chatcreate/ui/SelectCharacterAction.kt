/*
 * Stored click handler that, when invoked, emits a SelectCharacter intent carrying the id of the
 * character it was built with.
 */
package me.telranex.rpclient.feature.chatcreate.ui

import me.telranex.rpclient.feature.chatcreate.model.ChatCreateCharacterItem
import me.telranex.rpclient.feature.chatcreate.presentation.ChatCreateUiIntent

internal class SelectCharacterAction(
    private val emit: (ChatCreateUiIntent) -> Unit,
    private val character: ChatCreateCharacterItem,
) : () -> Unit {
    override fun invoke() = emit(ChatCreateUiIntent.SelectCharacter(character.id))
}
