/*
 * User and lifecycle actions the world book editor sends to its view model. Init and Resume come
 * from the activity, and the rest reach the view model through the layout's emit callback.
 */
package me.telranex.rpclient.feature.worldbookedit.presentation

import me.telranex.rpclient.feature.worldbookedit.model.WorldBookBudgetMode

sealed class WorldBookEditUiIntent {
    /** worldBookId null opens the editor in Create mode. */
    data class Init(val worldBookId: Long?) : WorldBookEditUiIntent()

    /** Reloads the entries when the screen comes back from the entry editor. */
    data object Resume : WorldBookEditUiIntent()
    data object Back : WorldBookEditUiIntent()
    data object DeleteWorldBookClick : WorldBookEditUiIntent()
    /**
     * Saves the book first, then opens the entry editor for a new entry.
     */
    data object AddEntry : WorldBookEditUiIntent()
    /**
     * Validates and stores the book, toasts, and closes the editor.
     */
    data object SaveWorldBook : WorldBookEditUiIntent()
    data object DismissDialog : WorldBookEditUiIntent()
    data object ConfirmDeleteWorldBook : WorldBookEditUiIntent()
    data object ConfirmDiscardChanges : WorldBookEditUiIntent()
    /**
     * The raw query is kept, and matching trims it.
     */
    data class ChangeEntrySearchQuery(val query: String) : WorldBookEditUiIntent()
    data class SelectEntryFilter(val filter: WorldBookEntryFilter) : WorldBookEditUiIntent()
    data class EditEntry(val entryId: Long) : WorldBookEditUiIntent()

    /** disabled is the entry's new value. */
    data class ToggleEntryDisabled(val entryId: Long, val disabled: Boolean) : WorldBookEditUiIntent()
    data class ChangeName(val name: String) : WorldBookEditUiIntent()
    data class SelectTokenBudgetMode(val mode: WorldBookBudgetMode) : WorldBookEditUiIntent()
    /**
     * value is the raw text. It is checked only on save, where text that is not a positive number
     * blocks saving.
     */
    data class ChangeTokenBudgetTokens(val value: String) : WorldBookEditUiIntent()
}
