package me.telranex.rpclient.feature.characteredit

import androidx.compose.ui.graphics.asImageBitmap
import androidx.core.os.bundleOf
import com.google.gson.Gson
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import me.telranex.rpclient.R
import me.telranex.rpclient.feature.characteredit.model.CharacterEditForm
import me.telranex.rpclient.feature.characteredit.model.CharacterEditOption
import me.telranex.rpclient.feature.characteredit.presentation.CharacterEditDialogState
import me.telranex.rpclient.feature.characteredit.presentation.CharacterEditMode
import me.telranex.rpclient.feature.characteredit.presentation.CharacterEditUiIntent
import me.telranex.rpclient.feature.characteredit.presentation.CharacterEditUiState
import me.telranex.rpclient.feature.characteredit.presentation.CharacterEditViewEvent
import me.telranex.rpclient.feature.regexscript.RegexScriptActivity
import me.telranex.rpclient.feature.worldbooklist.WorldBookListActivity
import me.telranex.rpclient.libs.core.AppViewEvent
import me.telranex.rpclient.libs.core.AsyncTask
import me.telranex.rpclient.libs.core.CoreViewModel
import me.telranex.rpclient.libs.room.entity.Character
import me.telranex.rpclient.libs.room.repository.CharacterRepository
import me.telranex.rpclient.libs.room.repository.FileRepository
import me.telranex.rpclient.libs.room.repository.LLMRepository
import me.telranex.rpclient.libs.room.repository.LorebookRepository
import me.telranex.rpclient.libs.utils.decodeSampledBitmap
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class CharacterEditViewModel :
    CoreViewModel<CharacterEditUiState, CharacterEditUiIntent>(CharacterEditUiState.None),
    KoinComponent {
    internal val mFileRepository: FileRepository by lazy(FileRepositoryProvider(this, null, null))
    private val mCharacterRepository: CharacterRepository by lazy(CharacterRepositoryProvider(this, null, null))
    private val mLLMRepository: LLMRepository by lazy(LLMRepositoryProvider(this, null, null))
    private val mLorebookRepository: LorebookRepository by lazy(LorebookRepositoryProvider(this, null, null))
    private val mGson: Gson by inject()

    override fun handleIntent(intent: CharacterEditUiIntent) {
        val state = uiStateFlow.value
        // Init comes again after a configuration change; the character is loaded once.
        if (intent is CharacterEditUiIntent.Init && state == CharacterEditUiState.None) load(intent.characterId)
        if (state !is CharacterEditUiState.Normal || state.loading) return
        when (intent) {
            is CharacterEditUiIntent.Init -> Unit
            // The world book list may have added or removed books.
            CharacterEditUiIntent.Resume -> async {
                val worldBooks = worldBooks()
                update { it.copy(worldBooks = worldBooks) }
            }
            CharacterEditUiIntent.Back ->
                if (state.hasUnsavedChanges) setup(state.copy(dialogState = CharacterEditDialogState.UnsavedChanges)) else leave(state)
            is CharacterEditUiIntent.SelectTab -> setup(state.copy(selectedTab = intent.tab))
            is CharacterEditUiIntent.ChangeForm -> setup(state.copy(form = intent.form))
            CharacterEditUiIntent.ChooseAvatar -> tryEmit(CharacterEditViewEvent.OpenAvatarPicker)
            is CharacterEditUiIntent.AvatarCropped -> async {
                deleteReplacedAvatar(state, intent)
                val image = loadAvatar(intent.fileUuid)
                update { it.copy(form = it.form.copy(avatar = intent.fileUuid), avatarImage = image) }
            }
            CharacterEditUiIntent.ManageWorldBooks -> tryEmit(AppViewEvent.StartActivity(WorldBookListActivity::class.java))
            CharacterEditUiIntent.ManageRegexScripts ->
                tryEmit(AppViewEvent.StartActivity(RegexScriptActivity::class.java, bundleOf(RegexScriptActivity.EXTRA_CHARACTER_ID to state.form.id)))
            CharacterEditUiIntent.Save -> save(state)
            CharacterEditUiIntent.DeleteClick ->
                setup(state.copy(dialogState = CharacterEditDialogState.Delete(state.savedForm.characterLorebookId != 0L)))
            is CharacterEditUiIntent.ConfirmDelete -> {
                setup(state.copy(dialogState = CharacterEditDialogState.None))
                async {
                    discardNewAvatar(state.form)
                    mCharacterRepository.deleteCharacter(state.form.id, intent.withWorldBook)
                    tryEmit(AppViewEvent.PopupToastMessageByResId(R.string.character_deleted))
                    setup(CharacterEditUiState.Finished(state))
                }
            }
            CharacterEditUiIntent.DismissDialog -> setup(state.copy(dialogState = CharacterEditDialogState.None))
            CharacterEditUiIntent.ConfirmDiscardChanges -> leave(state)
        }
    }

    private fun load(characterId: Long?) {
        val mode = if (characterId == null) CharacterEditMode.Create else CharacterEditMode.Edit
        setup(CharacterEditUiState.Normal(mode, CharacterEditForm(0, ""), loading = true))
        async {
            val character = characterId?.let { mCharacterRepository.getCharacterById(it) }
            if (characterId != null && character == null) {
                tryEmit(AppViewEvent.PopupToastMessageByResId(R.string.character_not_found))
                setup(CharacterEditUiState.Finished(uiStateFlow.value))
                return@async
            }
            val form = character?.let { toForm(it, mLLMRepository.getCharacterProviderId(it.id)) } ?: CharacterEditForm(0, "")
            val providers = mLLMRepository.getAllProviders().map { CharacterEditOption(it.id, it.name, it.isEnabled) }
            setup(
                CharacterEditUiState.Normal(
                    mode, form, avatarImage = loadAvatar(form.avatar), providers = providers, worldBooks = worldBooks(),
                ),
            )
        }
    }

    private fun save(state: CharacterEditUiState.Normal) {
        val form = state.form
        val firstMessages = form.firstMessage.filter { it.isNotBlank() }
        val error = when {
            form.name.isBlank() -> R.string.character_name_empty
            firstMessages.isEmpty() -> R.string.first_message_required
            else -> null
        }
        if (error != null) return tryEmit(AppViewEvent.PopupToastMessageByResId(error))
        setup(state.copy(saving = true))
        launch(AsyncTask(EmptyCoroutineContext, state) {
            val id = mCharacterRepository.saveCharacter(
                Character(
                    id = form.id,
                    name = form.name.trim(),
                    avatar = form.avatar,
                    characterTags = mGson.toJson(form.characterTags),
                    description = form.description,
                    creatorNotes = form.creatorNotes,
                    personality = form.personality,
                    scenario = form.scenario,
                    firstMessages = mGson.toJson(firstMessages),
                    examplesOfDialogue = form.examplesOfDialogue,
                    postHistoryInstructions = form.postHistoryInstructions,
                    systemPrompt = form.systemPrompt,
                    creator = form.creator,
                    characterVersion = form.characterVersion,
                    alternateGreetings = mGson.toJson(form.alternateGreetings.filter { it.isNotBlank() }),
                    extensionsJson = form.extensionsJson,
                    depthPromptPrompt = form.roleplayInstructions,
                    depthPromptDepth = form.depthPromptDepth,
                    depthPromptRole = form.depthPromptRole,
                    characterLorebookId = form.characterLorebookId,
                ),
            )
            mLLMRepository.setCharacterProvider(id, form.llmProviderId)
            // The stored avatar was kept until now in case the edit was discarded.
            if (form.originalAvatar.isNotBlank() && form.originalAvatar != form.avatar) mFileRepository.deleteFile(form.originalAvatar)
            val saved = if (state.mode == CharacterEditMode.Create) R.string.character_created else R.string.character_saved
            tryEmit(AppViewEvent.PopupToastMessageByResId(saved))
            setup(CharacterEditUiState.Finished(state))
        })
    }

    private fun leave(state: CharacterEditUiState.Normal) = async {
        discardNewAvatar(state.form)
        setup(CharacterEditUiState.Finished(state))
    }

    // A crop that was never saved has no other owner.
    private suspend fun discardNewAvatar(form: CharacterEditForm) {
        if (form.avatar.isNotBlank() && form.avatar != form.originalAvatar) mFileRepository.deleteFile(form.avatar)
    }

    private fun toForm(character: Character, providerId: Long?) = CharacterEditForm(
        id = character.id,
        name = character.name,
        avatar = character.avatar,
        originalAvatar = character.avatar,
        characterTags = strings(character.characterTags),
        description = character.description,
        roleplayInstructions = character.depthPromptPrompt,
        depthPromptDepth = character.depthPromptDepth,
        depthPromptRole = character.depthPromptRole,
        firstMessage = strings(character.firstMessages).ifEmpty { listOf("") },
        personality = character.personality,
        scenario = character.scenario,
        examplesOfDialogue = character.examplesOfDialogue,
        alternateGreetings = strings(character.alternateGreetings),
        postHistoryInstructions = character.postHistoryInstructions,
        systemPrompt = character.systemPrompt,
        creator = character.creator,
        characterVersion = character.characterVersion,
        creatorNotes = character.creatorNotes,
        extensionsJson = character.extensionsJson,
        characterLorebookId = character.characterLorebookId,
        llmProviderId = providerId,
    )

    private fun strings(json: String): List<String> =
        runCatching { mGson.fromJson(json, Array<String>::class.java).toList() }.getOrDefault(emptyList())

    private suspend fun worldBooks() = mLorebookRepository.getAllLorebooks().map { CharacterEditOption(it.id, it.name) }

    private suspend fun loadAvatar(uuid: String) = if (uuid.isBlank()) null else withContext(Dispatchers.IO) {
        decodeSampledBitmap(AVATAR_SIDE) { mFileRepository.getFile(uuid).inputStream() }?.asImageBitmap()
    }

    private fun update(transform: (CharacterEditUiState.Normal) -> CharacterEditUiState.Normal) {
        (uiStateFlow.value as? CharacterEditUiState.Normal)?.let { setup(transform(it)) }
    }

    private fun async(block: suspend CoroutineScope.() -> Unit) =
        launch(AsyncTask(EmptyCoroutineContext, uiStateFlow.value, block))

    private companion object {
        const val AVATAR_SIDE = 256
    }
}
