/*
 * Lists every user action on the regex screen, as sent by the activity and the layout to the view
 * model's handleIntent. The first group covers the whole screen, the second the script list and
 * delete dialog, and the last the open editor. All of them except Init are ignored unless the list
 * is loaded.
 */
package me.telranex.rpclient.feature.regexscript.presentation

import android.net.Uri
import me.telranex.rpclient.libs.regex.RegexScript

sealed class RegexScriptUiIntent {
    /** A null characterId opens the global list. */
    data class Init(val characterId: Long?) : RegexScriptUiIntent()
    data object Back : RegexScriptUiIntent()
    data class ImportJson(val uri: Uri) : RegexScriptUiIntent()
    data class ExportJson(val uri: Uri) : RegexScriptUiIntent()
    /**
     * Takes effect only on a character's list.
     */
    data class SetAuthorized(val authorized: Boolean) : RegexScriptUiIntent()

    data object AddScript : RegexScriptUiIntent()
    data class EditScript(val id: String) : RegexScriptUiIntent()
    data class DuplicateScript(val id: String) : RegexScriptUiIntent()
    /**
     * enabled is the new value and is stored as its inverse in disabled.
     */
    data class ToggleScriptEnabled(val id: String, val enabled: Boolean) : RegexScriptUiIntent()
    /**
     * Only marks the script as pending; ConfirmDelete removes it and DismissDialog cancels.
     */
    data class DeleteScript(val id: String) : RegexScriptUiIntent()
    data object ConfirmDelete : RegexScriptUiIntent()
    data object DismissDialog : RegexScriptUiIntent()

    /** Moves a script on screen while dragging; SaveOrder stores the order when the drag ends. */
    data class MoveScript(val fromId: String, val toId: String) : RegexScriptUiIntent()
    data object SaveOrder : RegexScriptUiIntent()

    /**
     * Carries the whole edited draft rather than one field, and clears any refusal message.
     */
    data class ChangeDraft(val script: RegexScript) : RegexScriptUiIntent()
    data class ChangeTestInput(val value: String) : RegexScriptUiIntent()
    data object RunTest : RegexScriptUiIntent()
    data object SaveEditor : RegexScriptUiIntent()
    data object DismissEditor : RegexScriptUiIntent()
}
