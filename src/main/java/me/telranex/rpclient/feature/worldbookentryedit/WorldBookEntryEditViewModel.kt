/*
 * Runs the editor for a single world book entry. Init loads the stored row, or builds a fresh
 * entry for the book, and turns it into a text-based form. ChangeForm replaces the form as a
 * whole, and Save checks the numeric fields before writing the form back over the loaded row.
 * Deletes and saves go through run, which marks the state busy, toasts the outcome and closes on
 * success. While busy, every intent except Init is dropped, so a second tap cannot start another
 * write.
 */
package me.telranex.rpclient.feature.worldbookentryedit

import kotlin.coroutines.EmptyCoroutineContext
import me.telranex.rpclient.R
import me.telranex.rpclient.feature.worldbookentryedit.model.WorldBookEntryEditForm
import me.telranex.rpclient.feature.worldbookentryedit.presentation.WorldBookEntryEditMode
import me.telranex.rpclient.feature.worldbookentryedit.presentation.WorldBookEntryEditUiIntent
import me.telranex.rpclient.feature.worldbookentryedit.presentation.WorldBookEntryEditUiState
import me.telranex.rpclient.feature.worldbooklist.WorldInfoJsonCodec
import me.telranex.rpclient.libs.core.AppViewEvent
import me.telranex.rpclient.libs.core.AsyncTask
import me.telranex.rpclient.libs.core.CoreViewModel
import me.telranex.rpclient.libs.room.entity.LorebookEntry
import me.telranex.rpclient.libs.room.repository.LorebookRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class WorldBookEntryEditViewModel :
    CoreViewModel<WorldBookEntryEditUiState, WorldBookEntryEditUiIntent>(WorldBookEntryEditUiState.None), KoinComponent {
    private val mLorebookRepository: LorebookRepository by inject()

    /** The stored row (or a new one's defaults); the form is written over it on save. */
    private var mEntry: LorebookEntry? = null

    override fun handleIntent(intent: WorldBookEntryEditUiIntent) {
        val state = uiStateFlow.value
        if (intent is WorldBookEntryEditUiIntent.Init) {
            // Init is accepted only from None, so a recreated activity keeps the form it had.
            if (state == WorldBookEntryEditUiState.None) init(intent)
            return
        }
        // busy covers the initial load and any running save or delete.
        if (state !is WorldBookEntryEditUiState.Normal || state.busy) return
        when (intent) {
            WorldBookEntryEditUiIntent.Back -> setup(WorldBookEntryEditUiState.Finished(state))
            is WorldBookEntryEditUiIntent.ChangeForm -> setup(state.copy(form = intent.form))
            WorldBookEntryEditUiIntent.DeleteClick -> setup(state.copy(deleteConfirm = true))
            WorldBookEntryEditUiIntent.DismissDialog -> setup(state.copy(deleteConfirm = false))
            // The value the block returns is the message toasted on success.
            WorldBookEntryEditUiIntent.ConfirmDelete -> run(state) {
                mLorebookRepository.deleteEntry(state.form.entryId)
                R.string.world_book_entry_deleted
            }
            WorldBookEntryEditUiIntent.Save -> {
                val form = state.form
                // The checks run in order, and only the first failure is toasted; any bad optional
                // number falls back to the general update-failed message.
                val error = when {
                    !form.orderValid -> R.string.world_book_entry_order_invalid
                    !form.depthValid -> R.string.world_book_entry_depth_invalid
                    !form.probabilityValid -> R.string.entry_probability_helper
                    form.invalidOptionals.isNotEmpty() -> R.string.world_book_entry_update_failed
                    else -> null
                }
                if (error != null) return tryEmit(AppViewEvent.PopupToastMessageByResId(error))
                run(state) {
                    // init set mEntry, so the form is copied over the loaded row and any fields
                    // the form does not carry keep their stored values.
                    mLorebookRepository.saveEntry(form.toEntity(mEntry!!))
                    if (state.mode == WorldBookEntryEditMode.Create) R.string.world_book_entry_created
                    else R.string.world_book_entry_saved
                }
            }
            is WorldBookEntryEditUiIntent.Init -> Unit
        }
    }

    private fun init(intent: WorldBookEntryEditUiIntent.Init) {
        // The mode comes only from whether an entry id was given.
        val mode = if (intent.entryId == null) WorldBookEntryEditMode.Create else WorldBookEntryEditMode.Edit
        // This loading form holds just the book id, and busy blocks all edits until the row
        // arrives.
        val loading = WorldBookEntryEditUiState.Normal(
            mode, WorldBookEntryEditForm(intent.worldBookId, 0, "", emptyList(), emptyList(), emptyList(), ""), busy = true,
        )
        setup(loading)
        launch(AsyncTask(EmptyCoroutineContext, WorldBookEntryEditUiState.Finished(loading)) {
            // An entry id with no stored row throws; a null entry id builds a new entry for the
            // book.
            val entry = intent.entryId?.let { mLorebookRepository.getEntryById(it)!! }
                ?: WorldInfoJsonCodec.newEntry(intent.worldBookId)
            mEntry = entry
            // The loaded form replaces the loading state, and the mode stays the one chosen from
            // the intent.
            setup(WorldBookEntryEditUiState.Normal(mode, entry.toForm()))
        })
    }

    /** Stores in the background, toasts the returned message and closes; a failure is toasted and the form stays. */
    private fun run(state: WorldBookEntryEditUiState.Normal, block: suspend () -> Int) {
        // deleteConfirm is cleared so the dialog closes while the write runs.
        setup(state.copy(busy = true, deleteConfirm = false))
        launch(AsyncTask(EmptyCoroutineContext, state) {
            // Any exception from the block becomes null, which selects the update-failed toast.
            val message = runCatching { block() }.getOrNull()
            tryEmit(AppViewEvent.PopupToastMessageByResId(message ?: R.string.world_book_entry_update_failed))
            // On failure the original state comes back with busy off, because handleIntent only
            // lets a state that is not busy get here, so the user can retry. On success, Finished
            // closes the screen.
            setup(if (message == null) state else WorldBookEntryEditUiState.Finished(state))
        })
    }

    /**
     * Numbers become text for editing, and null optional numbers become empty strings; key lists
     * and categories are decoded from JSON. For example, order 100 becomes "100" and a null sticky
     * becomes "".
     */
    private fun LorebookEntry.toForm() = WorldBookEntryEditForm(
        worldBookId = lorebookId,
        entryId = id,
        name = name,
        primaryKeys = WorldInfoJsonCodec.keys(keywordsJson),
        secondaryKeys = WorldInfoJsonCodec.keys(secondaryKeywordsJson),
        categories = WorldInfoJsonCodec.keys(category),
        content = contentTemplate,
        constant = constant,
        disabled = disabled,
        selectiveLogic = selectiveLogic,
        position = position,
        role = role,
        order = order.toString(),
        depth = depth.toString(),
        probability = probability.toString(),
        scanDepth = scanDepth?.toString().orEmpty(),
        caseSensitive = caseSensitive,
        matchWholeWords = matchWholeWords,
        group = group,
        groupOverride = groupOverride,
        groupWeight = groupWeight?.toString().orEmpty(),
        useGroupScoring = useGroupScoring,
        preventRecursion = preventRecursion,
        delayUntilRecursion = delayUntilRecursion,
        sticky = sticky?.toString().orEmpty(),
        cooldown = cooldown?.toString().orEmpty(),
        delay = delay?.toString().orEmpty(),
        ignoreBudget = ignoreBudget,
        outletName = outletName,
        matchPersonaDescription = matchPersonaDescription,
        matchCharacterDescription = matchCharacterDescription,
        matchCharacterPersonality = matchCharacterPersonality,
        matchCharacterDepthPrompt = matchCharacterDepthPrompt,
        matchScenario = matchScenario,
        matchCreatorNotes = matchCreatorNotes,
    )

    /**
     * Reverses toForm. Order, depth and probability are parsed with toInt after Save has checked
     * them; optional numbers that are blank or not numeric become null, so a groupWeight of "" is
     * stored as null and " 5 " as 5. The name, group and outlet name are trimmed, but content is
     * not.
     */
    private fun WorldBookEntryEditForm.toEntity(base: LorebookEntry) = base.copy(
        name = name.trim(),
        keywordsJson = WorldInfoJsonCodec.keysJson(primaryKeys),
        secondaryKeywordsJson = WorldInfoJsonCodec.keysJson(secondaryKeys),
        category = WorldInfoJsonCodec.keysJson(categories),
        contentTemplate = content,
        constant = constant,
        disabled = disabled,
        selectiveLogic = selectiveLogic,
        position = position,
        role = role,
        order = order.trim().toInt(),
        depth = depth.trim().toInt(),
        probability = probability.trim().toInt(),
        scanDepth = scanDepth.trim().toIntOrNull(),
        caseSensitive = caseSensitive,
        matchWholeWords = matchWholeWords,
        group = group.trim(),
        groupOverride = groupOverride,
        groupWeight = groupWeight.trim().toIntOrNull(),
        useGroupScoring = useGroupScoring,
        preventRecursion = preventRecursion,
        delayUntilRecursion = delayUntilRecursion,
        sticky = sticky.trim().toIntOrNull(),
        cooldown = cooldown.trim().toIntOrNull(),
        delay = delay.trim().toIntOrNull(),
        ignoreBudget = ignoreBudget,
        outletName = outletName.trim(),
        matchPersonaDescription = matchPersonaDescription,
        matchCharacterDescription = matchCharacterDescription,
        matchCharacterPersonality = matchCharacterPersonality,
        matchCharacterDepthPrompt = matchCharacterDepthPrompt,
        matchScenario = matchScenario,
        matchCreatorNotes = matchCreatorNotes,
    )
}
