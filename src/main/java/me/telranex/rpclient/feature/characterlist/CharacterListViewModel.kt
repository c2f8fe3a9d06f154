/*
 * Backs the character list. It loads all characters, filters them by the search text, and decodes
 * avatars only for the cards currently visible, caching images by file UUID across reloads.
 * handleIntent either updates the Normal state, emits view events for navigation, pickers and
 * toasts, or starts background work through async. An import runs as one tracked job that reports
 * progress in an Importing dialog. It ends in a toast or a result dialog, possibly followed by a
 * low world book budget dialog.
 */
package me.telranex.rpclient.feature.characterlist

import android.net.Uri
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.core.os.bundleOf
import com.google.gson.Gson
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.job
import kotlinx.coroutines.withContext
import me.telranex.rpclient.R
import me.telranex.rpclient.feature.characteredit.CharacterEditActivity
import me.telranex.rpclient.feature.characterlist.model.CharacterListItem
import me.telranex.rpclient.feature.characterlist.presentation.CharacterListDialogState
import me.telranex.rpclient.feature.characterlist.presentation.CharacterListUiIntent
import me.telranex.rpclient.feature.characterlist.presentation.CharacterListUiState
import me.telranex.rpclient.feature.characterlist.presentation.CharacterListViewEvent
import me.telranex.rpclient.libs.character.CharacterCardRepository
import me.telranex.rpclient.libs.character.ImportPhase
import me.telranex.rpclient.libs.core.AppViewEvent
import me.telranex.rpclient.libs.core.AsyncTask
import me.telranex.rpclient.libs.core.CoreViewModel
import me.telranex.rpclient.libs.room.repository.CharacterRepository
import me.telranex.rpclient.libs.room.repository.FileRepository
import me.telranex.rpclient.libs.room.repository.LorebookRepository
import me.telranex.rpclient.libs.utils.decodeSampledBitmap
import me.telranex.rpclient.ui.theme.characterAccentColors
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class CharacterListViewModel :
    CoreViewModel<CharacterListUiState, CharacterListUiIntent>(CharacterListUiState.None),
    KoinComponent {
    private val mCharacterRepository: CharacterRepository by inject()
    private val mFileRepository: FileRepository by inject()
    private val mLorebookRepository: LorebookRepository by inject()
    private val mCharacterCardRepository: CharacterCardRepository by inject()
    private val mGson: Gson by inject()

    // All cards, unfiltered; mAvatarUuids maps each character to its avatar file.
    private var mItems = emptyList<CharacterListItem>()
    private var mAvatarUuids = emptyMap<Long, String>()
    /**
     * Never cleared, so images survive reloads and a card whose avatar UUID is unchanged keeps its
     * image.
     */
    private val mAvatars = mutableMapOf<String, ImageBitmap>()
    /**
     * The running import, cancelled when the Importing dialog is dismissed.
     */
    private var mImportJob: Job? = null
    /**
     * The last reported visible cards and size, replayed after each load so that new avatar files
     * get decoded.
     */
    private var mVisible: CharacterListUiIntent.VisibleCharactersChanged? = null

    override fun handleIntent(intent: CharacterListUiIntent) {
        val state = uiStateFlow.value
        val normal = state as? CharacterListUiState.Normal
        when (intent) {
            // Only the first Init loads; later ones keep the existing state.
            CharacterListUiIntent.Init -> if (state == CharacterListUiState.None) reload()
            // The editor may have changed or deleted characters.
            CharacterListUiIntent.Resume -> if (normal != null) reload()
            // Finished wraps the current state, whatever it is.
            CharacterListUiIntent.Back -> setup(CharacterListUiState.Finished(state))
            is CharacterListUiIntent.ChangeQuery -> publish(intent.query)
            is CharacterListUiIntent.SelectCharacter -> {
                // Records the tapped card when in Normal state, then opens the editor for that id
                // in any state.
                normal?.let { setup(it.copy(selectedCharacterId = intent.characterId)) }
                tryEmit(
                    AppViewEvent.StartActivity(
                        CharacterEditActivity::class.java,
                        bundleOf(CharacterEditActivity.EXTRA_CHARACTER_ID to intent.characterId),
                    ),
                )
            }
            CharacterListUiIntent.CreateCharacter -> tryEmit(AppViewEvent.StartActivity(CharacterEditActivity::class.java))
            CharacterListUiIntent.ImportCharacterClick -> tryEmit(CharacterListViewEvent.OpenCharacterCardImporter)
            is CharacterListUiIntent.ImportCharacterCards -> if (intent.uris.isNotEmpty()) import(intent.uris)
            is CharacterListUiIntent.ExportCharacterJsonClick -> mItems.find { it.id == intent.characterId }?.let {
                // The suggested file name is the character's name plus .json; an id not in mItems
                // emits nothing.
                tryEmit(CharacterListViewEvent.OpenCharacterCardJsonExporter(it.id, "${it.name}.json"))
            }
            is CharacterListUiIntent.ExportCharacterJson -> async {
                // Any exception from the export is caught and reported as the failure toast.
                val result = runCatching { mCharacterCardRepository.exportJson(intent.characterId, intent.uri) }
                toast(if (result.isSuccess) R.string.export_character_success else R.string.export_character_failed)
            }
            is CharacterListUiIntent.VisibleCharactersChanged -> {
                mVisible = intent
                loadAvatars(intent.characterIds, intent.avatarSizePx)
            }
            CharacterListUiIntent.FollowGlobalBudget -> {
                // Acts only while the low budget dialog is open. It closes the dialog first, then
                // saves each listed world book with tokenBudget 0 and skips ids that no longer
                // exist.
                val dialog = normal?.dialogState as? CharacterListDialogState.LowWorldBookBudget ?: return
                setDialog(CharacterListDialogState.None)
                async {
                    for (id in dialog.lorebookIds) {
                        mLorebookRepository.getLorebookById(id)?.let { mLorebookRepository.saveLorebook(it.copy(tokenBudget = 0)) }
                    }
                }
            }
            // Dismissing Importing cancels the job instead of closing the dialog. Dismissing a
            // batch result moves on to that batch's budget dialog, or to None when there are no
            // such ids.
            CharacterListUiIntent.DismissDialog -> when (val dialog = normal?.dialogState) {
                is CharacterListDialogState.Importing -> mImportJob?.cancel()
                is CharacterListDialogState.ImportResult -> setDialog(lowBudgetDialog(dialog.lowBudgetLorebookIds, true))
                else -> setDialog(CharacterListDialogState.None)
            }
        }
    }

    private fun import(uris: List<Uri>) = async {
        // Keeps this coroutine's own job so that DismissDialog can cancel it.
        mImportJob = coroutineContext.job
        // A cancelled import keeps the cards saved so far.
        mImportJob?.invokeOnCompletion { if (it != null) reload() }
        // Shows 0 of n before the repository reports its first phase.
        setDialog(CharacterListDialogState.Importing(ImportPhase.Reading, 0, uris.size))
        val result = mCharacterCardRepository.importCards(uris) { phase, done, total ->
            setDialog(CharacterListDialogState.Importing(phase, done, total))
        }
        load()
        // Several files end in a summary dialog. A single file gets a toast and then, if needed,
        // the budget dialog with the batch flag set to false.
        if (uris.size > 1) {
            setDialog(CharacterListDialogState.ImportResult(result.importedIds.size, result.failed, result.lowBudgetLorebookIds))
        } else {
            toast(if (result.failed == 0) R.string.import_character_success else R.string.import_character_failed)
            setDialog(lowBudgetDialog(result.lowBudgetLorebookIds, false))
        }
    }

    /**
     * Returns None for an empty list, so the result can always be set directly as the next dialog.
     */
    private fun lowBudgetDialog(lorebookIds: List<Long>, batch: Boolean) =
        if (lorebookIds.isEmpty()) CharacterListDialogState.None else CharacterListDialogState.LowWorldBookBudget(lorebookIds, batch)

    private fun reload() = async { load() }

    /**
     * Rebuilds every item from the repository and republishes with the current query.
     */
    private suspend fun load() {
        val characters = mCharacterRepository.getAllCharacters()
        // Avatar UUIDs may be blank; loadAvatars skips those.
        mAvatarUuids = characters.associate { it.id to it.avatar }
        // Tags are parsed from a JSON string array, and any parsing failure gives no tags. Images
        // already cached are attached by UUID, so previously decoded cards show theirs at once.
        mItems = characters.map {
            CharacterListItem(
                it.id, it.name, it.description,
                runCatching { mGson.fromJson(it.characterTags, Array<String>::class.java).toList() }.getOrDefault(emptyList()),
                it.name.trim().take(1).uppercase(),
                characterAccentColors[(it.id % characterAccentColors.size).toInt()],
                mAvatars[it.avatar],
            )
        }
        // Re-applies the current query to the new items, or an empty query on the first load.
        publish((uiStateFlow.value as? CharacterListUiState.Normal)?.query.orEmpty())
        // A changed avatar has a new file: decode it for the cards on screen.
        mVisible?.let { loadAvatars(it.characterIds, it.avatarSizePx) }
    }

    private fun publish(query: String) {
        // Before the first publish there is no Normal state, so a fresh one with no selection and
        // no items is built.
        val state = uiStateFlow.value as? CharacterListUiState.Normal ?: CharacterListUiState.Normal(null, emptyList())
        // Matching uses the trimmed text, but the stored query keeps what was typed. Matching
        // ignores case across name, description and tags, and a blank query keeps every item.
        val text = query.trim()
        val characters = mItems.filter { item ->
            item.name.contains(text, true) || item.description.contains(text, true) || item.tags.any { it.contains(text, true) }
        }
        // totalCount is the number of all items, not the filtered count.
        setup(state.copy(characters = characters, query = query, totalCount = mItems.size))
    }

    // Decodes the avatars of the cards on screen that are not decoded yet.
    private fun loadAvatars(ids: Set<Long>, sizePx: Int) {
        // Skips ids with no known character, blank UUIDs and files already decoded.
        val missing = ids.mapNotNull { id -> mAvatarUuids[id]?.takeIf { it.isNotBlank() && it !in mAvatars } }
        if (missing.isEmpty()) return
        async {
            // Files are read on the IO dispatcher. Files that decode to null are left out and
            // retried the next time visibility changes.
            val decoded = withContext(Dispatchers.IO) {
                missing.mapNotNull { uuid -> decodeSampledBitmap(sizePx) { mFileRepository.getFile(uuid).inputStream() }?.let { uuid to it.asImageBitmap() } }
            }
            mAvatars.putAll(decoded)
            // Copies only items whose cached image differs by identity; all other items stay the
            // same object.
            mItems = mItems.map { item -> mAvatars[mAvatarUuids[item.id]]?.takeIf { it !== item.avatar }?.let { item.copy(avatar = it) } ?: item }
            // Republishes with the current query so the visible cards get their new images.
            publish((uiStateFlow.value as? CharacterListUiState.Normal)?.query.orEmpty())
        }
    }

    /**
     * Does nothing unless the state is Normal.
     */
    private fun setDialog(dialog: CharacterListDialogState) {
        (uiStateFlow.value as? CharacterListUiState.Normal)?.let { setup(it.copy(dialogState = dialog)) }
    }

    private fun toast(message: Int) = tryEmit(AppViewEvent.PopupToastMessageByResId(message))

    /**
     * Wraps the block in an AsyncTask along with the state current at launch, and starts it with
     * launch.
     */
    private fun async(block: suspend CoroutineScope.() -> Unit) =
        launch(AsyncTask(EmptyCoroutineContext, uiStateFlow.value, block))
}
