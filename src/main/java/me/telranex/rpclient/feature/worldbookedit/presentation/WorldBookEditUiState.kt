/*
 * States of the world book editor: None before Init, Normal while editing, and Finished, which
 * holds the last state and tells the activity to close.
 */
package me.telranex.rpclient.feature.worldbookedit.presentation

import me.telranex.rpclient.feature.worldbookedit.model.WorldBookEditForm

sealed class WorldBookEditUiState {
    data object None : WorldBookEditUiState()

    data class Normal(
        val mode: WorldBookEditMode,
        val loadState: WorldBookEditLoadState,
        val form: WorldBookEditForm,
        val entryListState: WorldBookEntryListState,
        val hasUnsavedChanges: Boolean,
        val dialogState: WorldBookEditDialogState,
    ) : WorldBookEditUiState()

    data class Finished(val previous: WorldBookEditUiState) : WorldBookEditUiState()
}
