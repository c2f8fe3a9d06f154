/*
 * Drives the new-chat screen. It loads every character and world book once, keeps the form in
 * ChatCreateUiState.Normal, and on create stores a session and opens ChatActivity in its place.
 * All intents except Init are dropped unless the state is Normal. mCharacters holds the loaded
 * Character entities, because selecting and creating need their greetings and world book id, which
 * the UI items lack. Loading and creating run in coroutines through async, and every state change
 * goes through setup.
 */
package me.telranex.rpclient.feature.chatcreate

import androidx.core.os.bundleOf
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import me.telranex.rpclient.feature.chat.ChatActivity
import me.telranex.rpclient.feature.chat.utils.greetings
import me.telranex.rpclient.feature.chat.utils.jsonStrings
import me.telranex.rpclient.feature.chatcreate.model.ChatCreateCharacterItem
import me.telranex.rpclient.feature.chatcreate.model.ChatCreateLorebookEntryItem
import me.telranex.rpclient.feature.chatcreate.model.ChatCreateLorebookGroupItem
import me.telranex.rpclient.feature.chatcreate.presentation.ChatCreateLoadState
import me.telranex.rpclient.feature.chatcreate.presentation.ChatCreateUiIntent
import me.telranex.rpclient.feature.chatcreate.presentation.ChatCreateUiState
import me.telranex.rpclient.libs.AppModel
import me.telranex.rpclient.libs.core.AppViewEvent
import me.telranex.rpclient.libs.core.AsyncTask
import me.telranex.rpclient.libs.core.CoreViewModel
import me.telranex.rpclient.libs.room.entity.Character
import me.telranex.rpclient.libs.room.repository.CharacterRepository
import me.telranex.rpclient.libs.room.repository.ChatRepository
import me.telranex.rpclient.libs.room.repository.LorebookRepository
import me.telranex.rpclient.libs.utils.toggle
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ChatCreateViewModel : CoreViewModel<ChatCreateUiState, ChatCreateUiIntent>(ChatCreateUiState.None), KoinComponent {
    private val mCharacterRepository: CharacterRepository by inject()
    private val mChatRepository: ChatRepository by inject()
    private val mLorebookRepository: LorebookRepository by inject()

    /**
     * Filled inside load. Until then it is empty, so SelectCharacter and CreateChat find no
     * character and return.
     */
    private var mCharacters: List<Character> = emptyList()

    override fun handleIntent(intent: ChatCreateUiIntent) {
        // Init may come again after a configuration change; only the first one loads.
        if (intent == ChatCreateUiIntent.Init) {
            // Loading starts only from None; a repeated Init in any other state does nothing.
            if (uiStateFlow.value == ChatCreateUiState.None) load()
            return
        }
        // Loading, Finished and None states drop every other intent here.
        val state = uiStateFlow.value as? ChatCreateUiState.Normal ?: return
        val form = state.form
        when (intent) {
            // Init already returned above; this branch only keeps the when exhaustive.
            ChatCreateUiIntent.Init -> Unit
            // Back wraps the current state in Finished.
            ChatCreateUiIntent.Back -> setup(ChatCreateUiState.Finished(state))
            ChatCreateUiIntent.CreateChat -> create(state)
            is ChatCreateUiIntent.SelectCharacter -> {
                // An id that is not among the loaded characters is ignored.
                val character = mCharacters.firstOrNull { it.id == intent.characterId } ?: return
                // The entries of the character's own world book are picked with it.
                val bound = state.lorebookGroups.firstOrNull { it.lorebookId == character.characterLorebookId }
                    ?.entries.orEmpty().map { it.id }
                // firstMessages is replaced with this character's greetings and the index resets
                // to 0. The bound entries are added to the current selection, not swapped in. For
                // example, a selection of {3} and bound entries [5, 6] give {3, 5, 6}, and
                // switching characters keeps the earlier book's entries selected.
                setup(
                    state.copy(
                        firstMessages = character.greetings(),
                        form = form.copy(
                            selectedCharacterId = character.id,
                            selectedFirstMessageIndex = 0,
                            selectedLorebookEntryIds = form.selectedLorebookEntryIds + bound,
                        ),
                    ),
                )
            }
            is ChatCreateUiIntent.SelectFirstMessage -> setup(state.copy(form = form.copy(selectedFirstMessageIndex = intent.index)))
            is ChatCreateUiIntent.ChangeTitle -> setup(state.copy(form = form.copy(title = intent.value)))
            is ChatCreateUiIntent.ChangeUserNote -> setup(state.copy(form = form.copy(userNote = intent.value)))
            is ChatCreateUiIntent.ChangeLorebookQuery -> setup(state.copy(lorebookQuery = intent.value))
            is ChatCreateUiIntent.ToggleLorebook -> {
                // An unknown lorebook id gives an empty set. containsAll of an empty set is true,
                // so the selection minus nothing stays unchanged.
                val ids = state.lorebookGroups.firstOrNull { it.lorebookId == intent.lorebookId }?.entries.orEmpty().map { it.id }.toSet()
                // A book with every entry picked is cleared; otherwise all its entries are picked.
                val selected = form.selectedLorebookEntryIds
                // For example, with book entries {1, 2}: a selection of {1} becomes {1, 2}, and a
                // selection of {1, 2, 7} becomes {7}.
                setup(state.copy(form = form.copy(selectedLorebookEntryIds = if (selected.containsAll(ids)) selected - ids else selected + ids)))
            }
            is ChatCreateUiIntent.ToggleLorebookEntry ->
                setup(state.copy(form = form.copy(selectedLorebookEntryIds = form.selectedLorebookEntryIds.toggle(intent.entryId))))
        }
    }

    private fun load() {
        // The Loading state is also a Normal, so form intents still apply while loading, and
        // create refuses because loadState is not None.
        setup(ChatCreateUiState.Normal(loadState = ChatCreateLoadState.Loading))
        async {
            mCharacters = mCharacterRepository.getAllCharacters()
            // Each book's entries are fetched one at a time, and their stored JSON lists are
            // parsed into string lists.
            val groups = mLorebookRepository.getAllLorebooks().map { book ->
                val entries = mLorebookRepository.getEntries(book.id).map {
                    ChatCreateLorebookEntryItem(
                        id = it.id, lorebookName = book.name, name = it.name, content = it.contentTemplate,
                        keywords = it.keywordsJson.jsonStrings(), secondaryKeywords = it.secondaryKeywordsJson.jsonStrings(),
                        category = it.category.jsonStrings(),
                        constant = it.constant, order = it.order, depth = it.depth,
                    )
                }
                // The count passed here is entries.size.
                ChatCreateLorebookGroupItem(book.id, book.name, entries.size, entries)
            }
            // Builds a fresh Normal rather than copying, so anything set on the Loading state is
            // replaced.
            setup(
                ChatCreateUiState.Normal(
                    characters = mCharacters.map { ChatCreateCharacterItem(it.id, it.name, it.description, it.characterTags.jsonStrings()) },
                    lorebookGroups = groups,
                ),
            )
        }
    }

    /** Stores the session and opens it in place of this screen. */
    private fun create(state: ChatCreateUiState.Normal) {
        val form = state.form
        // Nothing happens until a loaded character is selected.
        val character = mCharacters.firstOrNull { it.id == form.selectedCharacterId } ?: return
        // Create proceeds only when loadState is None, which blocks it during loading and blocks a
        // second tap while Creating.
        if (state.loadState != ChatCreateLoadState.None) return
        // Creating is set before the coroutine starts, so a repeat CreateChat in the meantime
        // fails the check above.
        setup(state.copy(loadState = ChatCreateLoadState.Creating))
        async {
            // The title is trimmed, and a blank one falls back to the character name, so "  "
            // becomes the name. A greeting index outside firstMessages gives an empty greeting.
            val sessionId = mChatRepository.createSession(
                characterId = character.id,
                title = form.title.trim().ifEmpty { character.name },
                userNote = form.userNote,
                userName = AppModel.userName,
                userDescription = AppModel.userDescription,
                lorebookEntryIds = form.selectedLorebookEntryIds,
                greeting = state.firstMessages.getOrNull(form.selectedFirstMessageIndex).orEmpty(),
            )
            // The new session id is passed to ChatActivity as a string extra.
            tryEmit(AppViewEvent.StartActivity(ChatActivity::class.java, bundleOf(ChatActivity.EXTRA_SESSION_ID to sessionId.toString())))
            // This wraps the state as it is now, read after the coroutine ran, not the state
            // captured at the start.
            setup(ChatCreateUiState.Finished(uiStateFlow.value))
        }
    }

    /**
     * The block is handed to launch together with the state as it is when async is called.
     */
    private fun async(block: suspend CoroutineScope.() -> Unit) =
        launch(AsyncTask(EmptyCoroutineContext, uiStateFlow.value, block))
}
