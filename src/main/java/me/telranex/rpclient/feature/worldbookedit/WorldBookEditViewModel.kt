/*
 * Runs the world book editor as an intent-to-state machine. Init builds a Normal state and, for an
 * existing book, loads the book row and then its entries; every later intent is dropped unless the
 * state is Normal. The view model keeps the stored book and a copy of the form as last stored, and
 * compares the live form with that copy to set hasUnsavedChanges. Saves, deletes and entry toggles
 * run as AsyncTasks on the repository. Entries are edited in a separate activity, and their
 * changes come back through a reload on Resume.
 */
package me.telranex.rpclient.feature.worldbookedit

import androidx.core.os.bundleOf
import kotlin.coroutines.EmptyCoroutineContext
import me.telranex.rpclient.R
import me.telranex.rpclient.feature.worldbookedit.model.WorldBookBudgetMode
import me.telranex.rpclient.feature.worldbookedit.model.WorldBookEditForm
import me.telranex.rpclient.feature.worldbookedit.model.WorldBookEntryListItem
import me.telranex.rpclient.feature.worldbookedit.presentation.WorldBookEditDialogState
import me.telranex.rpclient.feature.worldbookedit.presentation.WorldBookEditLoadState
import me.telranex.rpclient.feature.worldbookedit.presentation.WorldBookEditMode
import me.telranex.rpclient.feature.worldbookedit.presentation.WorldBookEditUiIntent
import me.telranex.rpclient.feature.worldbookedit.presentation.WorldBookEditUiState
import me.telranex.rpclient.feature.worldbookedit.presentation.WorldBookEntryFilter
import me.telranex.rpclient.feature.worldbookedit.presentation.WorldBookEntryListState
import me.telranex.rpclient.feature.worldbookentryedit.WorldBookEntryEditActivity
import me.telranex.rpclient.feature.worldbooklist.WorldInfoJsonCodec
import me.telranex.rpclient.libs.core.AppViewEvent
import me.telranex.rpclient.libs.core.AsyncTask
import me.telranex.rpclient.libs.core.CoreViewModel
import me.telranex.rpclient.libs.room.entity.Lorebook
import me.telranex.rpclient.libs.room.repository.LorebookRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class WorldBookEditViewModel :
    CoreViewModel<WorldBookEditUiState, WorldBookEditUiIntent>(WorldBookEditUiState.None), KoinComponent {
    private val mLorebookRepository: LorebookRepository by inject()

    /** The stored book (null until a new one is first saved) and the form as last stored. */
    private var mLorebook: Lorebook? = null
    /**
     * Its entries are replaced on every load and toggle, so entry changes never count as unsaved.
     */
    private var mSavedForm = WorldBookEditForm.Empty

    override fun handleIntent(intent: WorldBookEditUiIntent) {
        val state = uiStateFlow.value
        // Init is accepted only from None, so a repeated Init after the first one does nothing.
        if (intent is WorldBookEditUiIntent.Init) {
            if (state == WorldBookEditUiState.None) init(intent.worldBookId)
            return
        }
        // Intents that arrive before Init, or after Finished, are dropped.
        if (state !is WorldBookEditUiState.Normal) return
        when (intent) {
            WorldBookEditUiIntent.Resume ->
                if (mLorebook != null && state.loadState == WorldBookEditLoadState.None) load(state)
            // Back closes at once when the form matches the stored copy; otherwise it asks first
            // through the unsaved-changes dialog.
            WorldBookEditUiIntent.Back -> setup(
                if (state.hasUnsavedChanges) state.copy(dialogState = WorldBookEditDialogState.UnsavedChangesConfirm)
                else WorldBookEditUiState.Finished(state),
            )
            WorldBookEditUiIntent.ConfirmDiscardChanges -> setup(WorldBookEditUiState.Finished(state))
            WorldBookEditUiIntent.DismissDialog -> setup(state.copy(dialogState = WorldBookEditDialogState.None))
            // A book that was never stored has nothing to delete, so the click just closes the
            // editor.
            WorldBookEditUiIntent.DeleteWorldBookClick -> setup(
                if (mLorebook == null) WorldBookEditUiState.Finished(state)
                else state.copy(dialogState = WorldBookEditDialogState.DeleteConfirm(state.form.name)),
            )
            WorldBookEditUiIntent.ConfirmDeleteWorldBook -> {
                val deleting = state.copy(loadState = WorldBookEditLoadState.Deleting, dialogState = WorldBookEditDialogState.None)
                setup(deleting)
                launch(AsyncTask(EmptyCoroutineContext, state) {
                    // mLorebook is set here because the delete dialog is only shown once a book is
                    // stored.
                    mLorebookRepository.deleteLorebook(mLorebook!!.id)
                    tryEmit(AppViewEvent.PopupToastMessageByResId(R.string.world_book_deleted))
                    // Finished wraps the Deleting state, so the activity closes after the toast is
                    // emitted.
                    setup(WorldBookEditUiState.Finished(deleting))
                })
            }
            WorldBookEditUiIntent.SaveWorldBook -> save(state) { saved ->
                val created = state.mode == WorldBookEditMode.Create
                tryEmit(AppViewEvent.PopupToastMessageByResId(if (created) R.string.world_book_created else R.string.world_book_saved))
                setup(WorldBookEditUiState.Finished(saved))
            }
            // A new book is stored first, so its entries have a book to belong to.
            WorldBookEditUiIntent.AddEntry -> save(state) { saved ->
                setup(saved)
                // save has just set mLorebook, which openEntry needs. No entry id is passed, so
                // the entry editor creates a new entry.
                openEntry(null)
            }
            is WorldBookEditUiIntent.EditEntry -> openEntry(intent.entryId)
            is WorldBookEditUiIntent.ToggleEntryDisabled -> launch(AsyncTask(EmptyCoroutineContext, state) {
                mLorebookRepository.setEntryDisabled(intent.entryId, intent.disabled)
                val toggle = { list: List<WorldBookEntryListItem> ->
                    list.map { if (it.id == intent.entryId) it.copy(disabled = intent.disabled) else it }
                }
                mSavedForm = mSavedForm.copy(entries = toggle(mSavedForm.entries))
                // The state is read again after the repository call, so edits made in the meantime
                // are kept; the cast expects the state to still be Normal.
                val current = uiStateFlow.value as WorldBookEditUiState.Normal
                setForm(current, current.form.copy(entries = toggle(current.form.entries)))
            })
            is WorldBookEditUiIntent.ChangeName -> setForm(state, state.form.copy(name = intent.name))
            is WorldBookEditUiIntent.SelectTokenBudgetMode -> setForm(state, state.form.copy(tokenBudgetMode = intent.mode))
            is WorldBookEditUiIntent.ChangeTokenBudgetTokens -> setForm(state, state.form.copy(tokenBudgetInput = intent.value))
            is WorldBookEditUiIntent.ChangeEntrySearchQuery -> setup(
                state.copy(entryListState = WorldBookEntryListState.from(state.form.entries, intent.query, state.entryListState.filter)),
            )
            is WorldBookEditUiIntent.SelectEntryFilter -> setup(
                state.copy(entryListState = WorldBookEntryListState.from(state.form.entries, state.entryListState.query, intent.filter)),
            )
            is WorldBookEditUiIntent.Init -> Unit
        }
    }

    /**
     * Create mode starts ready with an empty form. Edit mode starts in Loading and fills the form
     * from the stored book.
     */
    private fun init(worldBookId: Long?) {
        val state = WorldBookEditUiState.Normal(
            mode = if (worldBookId == null) WorldBookEditMode.Create else WorldBookEditMode.Edit,
            loadState = if (worldBookId == null) WorldBookEditLoadState.None else WorldBookEditLoadState.Loading,
            form = WorldBookEditForm.Empty,
            entryListState = WorldBookEntryListState.from(emptyList(), "", WorldBookEntryFilter.All),
            hasUnsavedChanges = false,
            dialogState = WorldBookEditDialogState.None,
        )
        setup(state)
        if (worldBookId == null) return
        launch(AsyncTask(EmptyCoroutineContext, WorldBookEditUiState.Finished(state)) {
            // A book id with no stored row throws here and ends the task.
            val lorebook = mLorebookRepository.getLorebookById(worldBookId)!!
            mLorebook = lorebook
            // A positive stored budget means FixedTokens with that number as text; 0 or below
            // means FollowGlobal with an empty input. For example, 2048 gives FixedTokens with
            // "2048", and 0 gives FollowGlobal with "".
            mSavedForm = WorldBookEditForm(
                name = lorebook.name,
                entries = emptyList(),
                tokenBudgetMode = if (lorebook.tokenBudget > 0) WorldBookBudgetMode.FixedTokens else WorldBookBudgetMode.FollowGlobal,
                tokenBudgetInput = if (lorebook.tokenBudget > 0) lorebook.tokenBudget.toString() else "",
            )
            // Entries arrive in a second step through load, and loadState stays Loading until they
            // do.
            load(state.copy(form = mSavedForm))
        })
    }

    /** Reads the book's entries into both the form and its stored copy, keeping other edits. */
    private fun load(state: WorldBookEditUiState.Normal) {
        launch(AsyncTask(EmptyCoroutineContext, state) {
            // Each row's keywords JSON is decoded so the list can search and show the keywords.
            val entries = mLorebookRepository.getEntries(mLorebook!!.id).map {
                WorldBookEntryListItem(
                    id = it.id,
                    name = it.name,
                    keywords = WorldInfoJsonCodec.keys(it.keywordsJson),
                    constant = it.constant,
                    disabled = it.disabled,
                    order = it.order,
                    depth = it.depth,
                )
            }
            mSavedForm = mSavedForm.copy(entries = entries)
            // loadState returns to None here, which lets a later Resume reload again.
            setForm(state.copy(loadState = WorldBookEditLoadState.None), state.form.copy(entries = entries))
        })
    }

    /**
     * Rebuilds the visible list with the current query and filter. hasUnsavedChanges compares the
     * form with the stored copy with entries taken out, because entries are saved one by one. For
     * example, typing a letter into the name and then deleting it makes the flag false again.
     */
    private fun setForm(state: WorldBookEditUiState.Normal, form: WorldBookEditForm) {
        val list = state.entryListState
        setup(
            state.copy(
                form = form,
                entryListState = WorldBookEntryListState.from(form.entries, list.query, list.filter),
                hasUnsavedChanges = form != mSavedForm.copy(entries = form.entries),
            ),
        )
    }

    /** Checks and stores the book, then hands [then] the saved Edit-mode state. */
    private fun save(state: WorldBookEditUiState.Normal, then: (WorldBookEditUiState.Normal) -> Unit) {
        // A null budget means FixedTokens with input that is not a positive number, such as "abc"
        // or "0".
        val budget = state.form.resolvedTokenBudget
        val error = when {
            state.form.name.isBlank() -> R.string.world_book_name_empty
            budget == null -> R.string.world_book_budget_tokens_helper
            else -> null
        }
        // The name is checked before the budget, so a blank name with a bad budget toasts only the
        // name error. A failed check changes no state and stores nothing.
        if (error != null) return tryEmit(AppViewEvent.PopupToastMessageByResId(error))
        // The Saving state is set before the task starts.
        setup(state.copy(loadState = WorldBookEditLoadState.Saving))
        launch(AsyncTask(EmptyCoroutineContext, state) {
            // A first save starts from WorldInfoJsonCodec.newLorebook(""); the trimmed name and
            // the budget then overwrite that row's fields.
            val lorebook = (mLorebook ?: WorldInfoJsonCodec.newLorebook(""))
                .copy(name = state.form.name.trim(), tokenBudget = budget!!)
            // The repository's return value becomes the book's id, which openEntry and delete use
            // afterwards.
            mLorebook = lorebook.copy(id = mLorebookRepository.saveLorebook(lorebook))
            // The whole form, entries included, becomes the stored copy, so nothing counts as
            // unsaved after a save.
            mSavedForm = state.form
            // then receives the pre-save state switched to Edit with loading cleared.
            // SaveWorldBook finishes with it, while AddEntry shows it and then opens the entry
            // editor.
            then(state.copy(mode = WorldBookEditMode.Edit, loadState = WorldBookEditLoadState.None, hasUnsavedChanges = false))
        })
    }

    /**
     * Requires a stored book. The entry editor always gets the book id, and gets an entry id only
     * for an existing entry; without one, it creates an entry.
     */
    private fun openEntry(entryId: Long?) {
        val extras = bundleOf(WorldBookEntryEditActivity.EXTRA_WORLD_BOOK_ID to mLorebook!!.id)
        entryId?.let { extras.putLong(WorldBookEntryEditActivity.EXTRA_ENTRY_ID, it) }
        tryEmit(AppViewEvent.StartActivity(WorldBookEntryEditActivity::class.java, extras))
    }
}
