package me.telranex.rpclient.feature.storycreate

import androidx.core.os.bundleOf
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import me.telranex.rpclient.R
import me.telranex.rpclient.feature.storycreate.model.StoryCreateCharacterItem
import me.telranex.rpclient.feature.storycreate.model.StoryCreateLorebookEntryItem
import me.telranex.rpclient.feature.storycreate.model.StoryCreateLorebookGroupItem
import me.telranex.rpclient.feature.storycreate.presentation.StoryCreateLoadState
import me.telranex.rpclient.feature.storycreate.presentation.StoryCreateUiIntent
import me.telranex.rpclient.feature.storycreate.presentation.StoryCreateUiState
import me.telranex.rpclient.feature.storyeditor.StoryEditorActivity
import me.telranex.rpclient.feature.worldbooklist.WorldInfoJsonCodec
import me.telranex.rpclient.libs.core.AppViewEvent
import me.telranex.rpclient.libs.core.AsyncTask
import me.telranex.rpclient.libs.core.CoreViewModel
import me.telranex.rpclient.libs.room.repository.CharacterRepository
import me.telranex.rpclient.libs.room.repository.LorebookRepository
import me.telranex.rpclient.libs.room.repository.StoryRepository
import me.telranex.rpclient.libs.utils.toggle
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

internal class StoryCreateViewModel :
    CoreViewModel<StoryCreateUiState, StoryCreateUiIntent>(StoryCreateUiState.Normal(StoryCreateLoadState.Loading)), KoinComponent {
    private val mCharacterRepository: CharacterRepository by inject()
    private val mLorebookRepository: LorebookRepository by inject()
    private val mStoryRepository: StoryRepository by inject()

    private var mLoaded = false

    override fun handleIntent(intent: StoryCreateUiIntent) {
        val state = uiStateFlow.value as? StoryCreateUiState.Normal ?: return
        val form = state.form
        when (intent) {
            // Init may come again after a configuration change; only the first one loads.
            StoryCreateUiIntent.Init -> if (!mLoaded) {
                mLoaded = true
                load()
            }
            StoryCreateUiIntent.Back -> setup(StoryCreateUiState.Finished(state))
            StoryCreateUiIntent.Create -> create(state)
            is StoryCreateUiIntent.ChangeTitle -> setup(state.copy(form = form.copy(title = intent.value)))
            is StoryCreateUiIntent.ChangeCharacterQuery -> setup(filtered(state.copy(characterQuery = intent.value)))
            is StoryCreateUiIntent.ChangeLorebookQuery -> setup(filtered(state.copy(lorebookQuery = intent.value)))
            is StoryCreateUiIntent.ToggleCharacter -> {
                val id = intent.characterId
                if (id in form.characterModes) return setup(state.copy(form = form.copy(characterModes = form.characterModes - id)))
                // The entries of the character's linked world book are picked with it.
                val linked = state.characters.firstOrNull { it.id == id }?.lorebookId
                val entries = state.lorebookGroups.firstOrNull { it.lorebookId == linked }?.entries.orEmpty().map { it.id }
                setup(
                    state.copy(
                        form = form.copy(
                            characterModes = form.characterModes + (id to form.activationModeOf(id)),
                            selectedLorebookEntryIds = form.selectedLorebookEntryIds + entries,
                        ),
                    ),
                )
            }
            is StoryCreateUiIntent.SetCharacterActivationMode ->
                if (intent.characterId in form.characterModes) {
                    setup(state.copy(form = form.copy(characterModes = form.characterModes + (intent.characterId to intent.mode))))
                }
            is StoryCreateUiIntent.ToggleLorebook -> {
                val ids = state.lorebookGroups.firstOrNull { it.lorebookId == intent.lorebookId }?.entries.orEmpty().map { it.id }.toSet()
                // A book with every entry picked is cleared; otherwise all its entries are picked.
                val selected = form.selectedLorebookEntryIds
                setup(state.copy(form = form.copy(selectedLorebookEntryIds = if (selected.containsAll(ids)) selected - ids else selected + ids)))
            }
            is StoryCreateUiIntent.ToggleLorebookEntry ->
                setup(state.copy(form = form.copy(selectedLorebookEntryIds = form.selectedLorebookEntryIds.toggle(intent.entryId))))
        }
    }

    private fun load() = async {
        val lorebooks = mLorebookRepository.getAllLorebooks()
        val groups = lorebooks.map { book ->
            StoryCreateLorebookGroupItem(
                book.id,
                book.name,
                mLorebookRepository.getEntries(book.id).map {
                    StoryCreateLorebookEntryItem(
                        it.id, book.name, it.name, it.contentTemplate, WorldInfoJsonCodec.keys(it.keywordsJson), it.constant, it.order, it.depth,
                    )
                },
            )
        }.filter { it.entries.isNotEmpty() }
        val characters = mCharacterRepository.getAllCharacters().map { character ->
            val book = lorebooks.firstOrNull { it.id == character.characterLorebookId }
            StoryCreateCharacterItem(
                character.id, character.name, character.description, WorldInfoJsonCodec.keys(character.characterTags), book?.id, book?.name,
            )
        }
        val state = uiStateFlow.value as? StoryCreateUiState.Normal ?: return@async
        setup(filtered(state.copy(loadState = StoryCreateLoadState.Ready, characters = characters, lorebookGroups = groups)))
    }

    /** The lists as the queries narrow them; a book whose name matches keeps every entry. */
    private fun filtered(state: StoryCreateUiState.Normal): StoryCreateUiState.Normal {
        val characterQuery = state.characterQuery.trim()
        val lorebookQuery = state.lorebookQuery.trim()
        fun String.matches(query: String) = contains(query, ignoreCase = true)
        return state.copy(
            visibleCharacters = state.characters.filter { character ->
                character.name.matches(characterQuery) || character.tags.any { it.matches(characterQuery) }
            },
            visibleLorebookGroups = state.lorebookGroups.mapNotNull { group ->
                if (group.lorebookName.matches(lorebookQuery)) return@mapNotNull group
                group.copy(entries = group.entries.filter { entry ->
                    entry.name.matches(lorebookQuery) || entry.keywords.any { it.matches(lorebookQuery) }
                }).takeIf { it.entries.isNotEmpty() }
            },
        )
    }

    /** Stores the story and opens it in the editor in place of this screen. */
    private fun create(state: StoryCreateUiState.Normal) {
        if (state.loadState != StoryCreateLoadState.Ready) return
        val title = state.form.title.trim()
        if (title.isEmpty()) return tryEmit(AppViewEvent.PopupToastMessageByResId(R.string.story_title_required))
        setup(state.copy(loadState = StoryCreateLoadState.Creating))
        async {
            val storyId = mStoryRepository.createStory(
                title,
                state.form.characterModes.mapValues { it.value.ordinal },
                state.form.selectedLorebookEntryIds,
            )
            tryEmit(AppViewEvent.StartActivity(StoryEditorActivity::class.java, bundleOf(StoryEditorActivity.EXTRA_STORY_ID to storyId)))
            setup(StoryCreateUiState.Finished(uiStateFlow.value))
        }
    }

    private fun async(block: suspend CoroutineScope.() -> Unit) =
        launch(AsyncTask(EmptyCoroutineContext, uiStateFlow.value, block))
}
