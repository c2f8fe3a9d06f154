package me.telranex.rpclient.feature.worldbookentryedit.presentation

import me.telranex.rpclient.feature.worldbookentryedit.model.WorldBookEntryEditForm

sealed class WorldBookEntryEditUiIntent {
    /** entryId null opens the editor in Create mode. */
    data class Init(val worldBookId: Long, val entryId: Long?) : WorldBookEntryEditUiIntent()
    data object Back : WorldBookEntryEditUiIntent()

    /** Any field edit: the layout sends the whole changed form. */
    data class ChangeForm(val form: WorldBookEntryEditForm) : WorldBookEntryEditUiIntent()
    data object Save : WorldBookEntryEditUiIntent()
    data object DeleteClick : WorldBookEntryEditUiIntent()
    data object ConfirmDelete : WorldBookEntryEditUiIntent()
    data object DismissDialog : WorldBookEntryEditUiIntent()
}
