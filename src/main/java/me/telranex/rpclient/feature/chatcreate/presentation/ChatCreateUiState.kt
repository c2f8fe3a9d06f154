/*
 * Models the new-chat screen as three states: None before anything is shown, Normal with the
 * loaded choices and the form being filled in, and Finished when the screen should close.
 */
package me.telranex.rpclient.feature.chatcreate.presentation

import me.telranex.rpclient.feature.chatcreate.model.ChatCreateCharacterItem
import me.telranex.rpclient.feature.chatcreate.model.ChatCreateForm
import me.telranex.rpclient.feature.chatcreate.model.ChatCreateLorebookGroupItem

sealed class ChatCreateUiState {
    data object None : ChatCreateUiState()

    /**
     * firstMessages are the greetings of the selected character.
     */
    data class Normal(
        val characters: List<ChatCreateCharacterItem> = emptyList(),
        val firstMessages: List<String> = emptyList(),
        val lorebookGroups: List<ChatCreateLorebookGroupItem> = emptyList(),
        val lorebookQuery: String = "",
        val form: ChatCreateForm = ChatCreateForm(),
        val loadState: ChatCreateLoadState = ChatCreateLoadState.None,
    ) : ChatCreateUiState()

    /**
     * Finished keeps the state it replaced in previous, so that state stays reachable after
     * closing.
     */
    data class Finished(val previous: ChatCreateUiState) : ChatCreateUiState()
}
