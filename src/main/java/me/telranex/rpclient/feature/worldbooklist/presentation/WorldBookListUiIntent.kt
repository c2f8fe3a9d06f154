/*
 * The user actions the world book list screen sends to onIntent; ImportWorldBook and
 * ExportWorldBook carry document uris from the system pickers, and export also carries the book
 * id.
 */
package me.telranex.rpclient.feature.worldbooklist.presentation

import android.net.Uri

sealed class WorldBookListUiIntent {
    data object Init : WorldBookListUiIntent()

    /** Reloads the list when the screen comes back from the editor. */
    data object Resume : WorldBookListUiIntent()
    data object Back : WorldBookListUiIntent()
    data object CreateWorldBook : WorldBookListUiIntent()
    data class OpenWorldBook(val id: Long) : WorldBookListUiIntent()
    data class ImportWorldBook(val uri: Uri) : WorldBookListUiIntent()
    data class ExportWorldBook(val id: Long, val uri: Uri) : WorldBookListUiIntent()
}
