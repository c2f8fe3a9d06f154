/*
 * Says which dialog is open: none, an unsaved-changes confirmation, or a delete confirmation
 * carrying the world book name.
 */
package me.telranex.rpclient.feature.worldbookedit.presentation

sealed class WorldBookEditDialogState {
    data object None : WorldBookEditDialogState()
    data object UnsavedChangesConfirm : WorldBookEditDialogState()
    data class DeleteConfirm(val worldBookName: String) : WorldBookEditDialogState()
}
