/*
 * Renders one character row by index. It reads the character from items and marks it selected when
 * its id equals the form's selected character id. CharacterOption gets a click action that emits a
 * selection intent.
 */
package me.telranex.rpclient.feature.chatcreate.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import me.telranex.rpclient.feature.chatcreate.model.ChatCreateCharacterItem
import me.telranex.rpclient.feature.chatcreate.presentation.ChatCreateUiIntent
import me.telranex.rpclient.feature.chatcreate.presentation.ChatCreateUiState

internal class CharacterItemContent(
    private val items: List<ChatCreateCharacterItem>,
    private val state: ChatCreateUiState.Normal,
    private val emit: (ChatCreateUiIntent) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val character = items[index]
        val selected = character.id == state.form.selectedCharacterId
        // Keyed on emit and character, so the same action instance is kept across recompositions
        // until either one changes.
        val onClick = remember(emit, character) { SelectCharacterAction(emit, character) }
        CharacterOption(character, selected, onClick)
    }
}
