/*
 * Click callback that sends a SelectCharacter intent with the captured character's id to onIntent;
 * the id is read from the stored item on each call.
 */
package me.telranex.rpclient.feature.characterlist.ui

import me.telranex.rpclient.feature.characterlist.model.CharacterListItem
import me.telranex.rpclient.feature.characterlist.presentation.CharacterListUiIntent

internal class SelectCharacterAction(
    private val onIntent: (CharacterListUiIntent) -> Unit,
    private val character: CharacterListItem,
) : () -> Unit {
    override fun invoke() {
        onIntent(CharacterListUiIntent.SelectCharacter(character.id))
    }
}
