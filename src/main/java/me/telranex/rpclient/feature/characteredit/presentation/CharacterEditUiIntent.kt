/*
 * Lists every user action the character editor screen can send to its handler. Each action is one
 * sealed subtype, so a `when` over them is exhaustive. Subtypes that carry data hold only what
 * that action needs.
 */
package me.telranex.rpclient.feature.characteredit.presentation

import me.telranex.rpclient.feature.characteredit.model.CharacterEditForm

sealed class CharacterEditUiIntent {
    /** characterId null creates a new character. */
    data class Init(val characterId: Long?) : CharacterEditUiIntent()
    data object Resume : CharacterEditUiIntent()
    data object Back : CharacterEditUiIntent()
    /**
     * The tab's position in the screen's tab list; the layout sends 0, 1 or 2.
     */
    data class SelectTab(val tab: Int) : CharacterEditUiIntent()
    /**
     * Carries the whole edited form rather than a single field, so each edit replaces the form as
     * a unit.
     */
    data class ChangeForm(val form: CharacterEditForm) : CharacterEditUiIntent()
    data object ChooseAvatar : CharacterEditUiIntent()
    data class AvatarCropped(val fileUuid: String) : CharacterEditUiIntent()
    data object ManageWorldBooks : CharacterEditUiIntent()
    data object ManageRegexScripts : CharacterEditUiIntent()
    data object Save : CharacterEditUiIntent()
    data object DeleteClick : CharacterEditUiIntent()
    /**
     * True asks to delete the character's world book together with the character.
     */
    data class ConfirmDelete(val withWorldBook: Boolean) : CharacterEditUiIntent()
    data object DismissDialog : CharacterEditUiIntent()
    data object ConfirmDiscardChanges : CharacterEditUiIntent()
}
