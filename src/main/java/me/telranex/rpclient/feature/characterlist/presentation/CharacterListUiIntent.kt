package me.telranex.rpclient.feature.characterlist.presentation

import android.net.Uri

sealed class CharacterListUiIntent {
    data object Init : CharacterListUiIntent()
    data object Resume : CharacterListUiIntent()
    data object Back : CharacterListUiIntent()
    data class ChangeQuery(val query: String) : CharacterListUiIntent()
    data class SelectCharacter(val characterId: Long) : CharacterListUiIntent()
    data object CreateCharacter : CharacterListUiIntent()
    data object ImportCharacterClick : CharacterListUiIntent()
    data class ImportCharacterCards(val uris: List<Uri>) : CharacterListUiIntent()
    data class ExportCharacterJsonClick(val characterId: Long) : CharacterListUiIntent()
    data class ExportCharacterJson(val characterId: Long, val uri: Uri) : CharacterListUiIntent()

    /** The ids of the cards on screen, and the avatar side in pixels to decode them at. */
    data class VisibleCharactersChanged(val characterIds: Set<Long>, val avatarSizePx: Int) : CharacterListUiIntent()
    data object FollowGlobalBudget : CharacterListUiIntent()

    /** Closes a dialog; while importing it cancels the import. */
    data object DismissDialog : CharacterListUiIntent()
}
