/*
 * Drives the world book list: it loads every book with its entry count, opens the edit screen, and
 * moves books to and from world-info JSON files the user picks. File work runs through io, which
 * turns success, or any error thrown, into a toast and then reloads the list. A failed import or
 * export therefore changes nothing but shows a message.
 */
package me.telranex.rpclient.feature.worldbooklist

import android.content.Context
import android.provider.OpenableColumns
import androidx.core.os.bundleOf
import kotlin.coroutines.EmptyCoroutineContext
import me.telranex.rpclient.R
import me.telranex.rpclient.feature.worldbookedit.WorldBookEditActivity
import me.telranex.rpclient.feature.worldbooklist.model.WorldBookListItem
import me.telranex.rpclient.feature.worldbooklist.presentation.WorldBookListUiIntent
import me.telranex.rpclient.feature.worldbooklist.presentation.WorldBookListUiState
import me.telranex.rpclient.libs.core.AppViewEvent
import me.telranex.rpclient.libs.core.AsyncTask
import me.telranex.rpclient.libs.core.CoreViewModel
import me.telranex.rpclient.libs.room.repository.LorebookRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class WorldBookListViewModel :
    CoreViewModel<WorldBookListUiState, WorldBookListUiIntent>(WorldBookListUiState.None), KoinComponent {
    private val mContext: Context by inject()
    private val mLorebookRepository: LorebookRepository by inject()

    override fun handleIntent(intent: WorldBookListUiIntent) {
        val state = uiStateFlow.value
        when (intent) {
            // Init loads only from the empty start state, so a repeated Init does not reload;
            // Resume reloads only a shown list that is not already loading.
            WorldBookListUiIntent.Init -> if (state == WorldBookListUiState.None) load()
            WorldBookListUiIntent.Resume -> if (state is WorldBookListUiState.Normal && !state.loading) load()
            // Finished wraps the current state, and the activity finishes when it sees it.
            WorldBookListUiIntent.Back -> setup(WorldBookListUiState.Finished(state))
            WorldBookListUiIntent.CreateWorldBook ->
                tryEmit(AppViewEvent.StartActivity(WorldBookEditActivity::class.java))
            is WorldBookListUiIntent.OpenWorldBook -> tryEmit(
                AppViewEvent.StartActivity(
                    WorldBookEditActivity::class.java,
                    bundleOf(WorldBookEditActivity.EXTRA_WORLD_BOOK_ID to intent.id),
                ),
            )
            is WorldBookListUiIntent.ImportWorldBook -> io(R.string.import_world_book_success, R.string.import_world_book_failed) {
                val resolver = mContext.contentResolver
                // The name comes from the provider's display name, else the URI's last path
                // segment, else empty text.
                val fileName = resolver.query(intent.uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                    ?.use { if (it.moveToFirst()) it.getString(0) else null } ?: intent.uri.lastPathSegment.orEmpty()
                // A null stream throws here, which io reports with the failure toast.
                val text = resolver.openInputStream(intent.uri)!!.use { it.reader().readText() }
                // Only a trailing ".json" is cut, e.g. "castle.json" becomes "castle", and this
                // name is used only when the file has no name of its own.
                val (lorebook, entries) = WorldInfoJsonCodec.decode(text, fileName.substringBeforeLast(".json"))
                mLorebookRepository.importLorebook(lorebook, entries)
            }
            is WorldBookListUiIntent.ExportWorldBook -> io(R.string.export_world_book_success, R.string.export_world_book_failed) {
                // A missing book throws here and ends as the export failure toast.
                val lorebook = mLorebookRepository.getLorebookById(intent.id)!!
                val text = WorldInfoJsonCodec.encode(lorebook, mLorebookRepository.getEntries(intent.id))
                // "wt" opens the file for writing and truncates it, so a shorter export leaves no
                // old bytes behind.
                mContext.contentResolver.openOutputStream(intent.uri, "wt")!!.use { it.write(text.toByteArray()) }
            }
        }
    }

    private fun load() {
        val state = uiStateFlow.value
        // Keeps the current items on screen with loading set, or starts from an empty list on the
        // first load.
        setup((state as? WorldBookListUiState.Normal ?: WorldBookListUiState.Normal(emptyList())).copy(loading = true))
        launch(AsyncTask(EmptyCoroutineContext, state) {
            // Each entry count comes from fetching that book's full entry list.
            val items = mLorebookRepository.getAllLorebooks().map { book ->
                WorldBookListItem(id = book.id, name = book.name, entryCount = mLorebookRepository.getEntries(book.id).size)
            }
            setup(WorldBookListUiState.Normal(items))
        })
    }

    /** Runs a file task, toasts its outcome and reloads the list. */
    private fun io(success: Int, failure: Int, block: suspend () -> Unit) {
        launch(AsyncTask(EmptyCoroutineContext, uiStateFlow.value) {
            val ok = runCatching { block() }.isSuccess
            tryEmit(AppViewEvent.PopupToastMessageByResId(if (ok) success else failure))
            load()
        })
    }
}
