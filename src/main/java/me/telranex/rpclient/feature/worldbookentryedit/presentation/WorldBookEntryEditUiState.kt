/*
 * Describes the entry editor screen as not started, a live form, or finished.
 */
package me.telranex.rpclient.feature.worldbookentryedit.presentation

import me.telranex.rpclient.feature.worldbookentryedit.model.WorldBookEntryEditForm

sealed class WorldBookEntryEditUiState {
    data object None : WorldBookEntryEditUiState()

    /** busy covers loading and saving; deleteConfirm shows the delete question. */
    data class Normal(
        val mode: WorldBookEntryEditMode,
        val form: WorldBookEntryEditForm,
        val busy: Boolean = false,
        val deleteConfirm: Boolean = false,
    ) : WorldBookEntryEditUiState()

    /**
     * Keeps the last state so the layout can go on drawing it while the screen closes.
     */
    data class Finished(val previous: WorldBookEntryEditUiState) : WorldBookEntryEditUiState()
}
