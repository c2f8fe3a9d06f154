/*
 * Drives the main screen by turning MainUiIntent values into new copies of MainUiState.Normal,
 * writing settings to AppModel and the repositories, and emitting navigation, picker and toast
 * events. The state starts as None, and only Init can move it to Normal, through refresh, which
 * reads every repository and AppModel to rebuild the home lists and the settings. Settings intents
 * update AppModel and the UI state at once, while provider fields are saved to the LLM repository
 * in a background task. Work that can fail runs through task, and chat import runs as its own
 * cancellable job that switches the import state to Importing and back to Idle.
 */
package me.telranex.rpclient.feature.main

import android.content.Context
import android.graphics.BitmapFactory
import androidx.annotation.StringRes
import androidx.compose.ui.graphics.asImageBitmap
import androidx.core.os.bundleOf
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import androidx.lifecycle.viewModelScope
import me.telranex.rpclient.R
import me.telranex.rpclient.feature.about.AboutActivity
import me.telranex.rpclient.feature.characterlist.CharacterListActivity
import me.telranex.rpclient.feature.chat.ChatActivity
import me.telranex.rpclient.feature.chatcreate.ChatCreateActivity
import me.telranex.rpclient.feature.groupchat.GroupChatActivity
import me.telranex.rpclient.feature.groupchatcreate.GroupChatCreateActivity
import me.telranex.rpclient.feature.storycreate.StoryCreateActivity
import me.telranex.rpclient.feature.storyeditor.StoryEditorActivity
import me.telranex.rpclient.feature.llmproviderlist.LLMProviderListActivity
import me.telranex.rpclient.feature.regexscript.RegexScriptActivity
import me.telranex.rpclient.feature.requestlog.RequestLogActivity
import me.telranex.rpclient.feature.worldbooklist.WorldBookListActivity
import me.telranex.rpclient.feature.main.model.MainChatSessionGroup
import me.telranex.rpclient.feature.main.model.MainHomeItemSelection
import me.telranex.rpclient.feature.main.model.MainHomeItemType
import me.telranex.rpclient.feature.main.model.MainProviderItem
import me.telranex.rpclient.feature.main.model.items.MainChatSessionItem
import me.telranex.rpclient.feature.main.model.items.MainGroupChatSessionItem
import me.telranex.rpclient.feature.main.model.items.MainStoryItem
import me.telranex.rpclient.feature.main.presentation.MainChatDataManagementState
import me.telranex.rpclient.feature.main.presentation.MainDebugSettingsState
import me.telranex.rpclient.feature.main.presentation.MainDialogState
import me.telranex.rpclient.feature.main.presentation.MainEntry
import me.telranex.rpclient.feature.main.presentation.MainGenerationParametersState
import me.telranex.rpclient.feature.main.presentation.MainHomeResourceState
import me.telranex.rpclient.feature.main.presentation.MainHomeState
import me.telranex.rpclient.feature.main.presentation.MainPromptBehaviorState
import me.telranex.rpclient.feature.main.presentation.MainProviderPostProcessingState
import me.telranex.rpclient.feature.main.presentation.MainProviderSettingsState
import me.telranex.rpclient.feature.main.presentation.MainRecentChatsState
import me.telranex.rpclient.feature.main.presentation.MainRecentGroupChatsState
import me.telranex.rpclient.feature.main.presentation.MainRecentStoriesState
import me.telranex.rpclient.feature.main.presentation.MainSettingsState
import me.telranex.rpclient.feature.main.presentation.MainSummaryInjectionState
import me.telranex.rpclient.feature.main.presentation.MainSummarySettingsState
import me.telranex.rpclient.feature.main.presentation.MainUiIntent
import me.telranex.rpclient.feature.main.presentation.MainUiState
import me.telranex.rpclient.feature.main.presentation.MainUserAvatarState
import me.telranex.rpclient.feature.main.presentation.MainUserIdentityState
import me.telranex.rpclient.feature.main.presentation.MainViewEvent
import me.telranex.rpclient.feature.main.presentation.MainWorldInfoBudgetState
import me.telranex.rpclient.feature.main.presentation.canOpenDialog
import me.telranex.rpclient.feature.main.presentation.mergeResumeRefresh
import me.telranex.rpclient.libs.AppModel
import me.telranex.rpclient.libs.chat.ChatArchiveRepository
import me.telranex.rpclient.libs.core.AppViewEvent
import me.telranex.rpclient.libs.core.AsyncTask
import me.telranex.rpclient.libs.core.CoreViewModel
import me.telranex.rpclient.libs.prompt.ExampleDialogueBehavior
import me.telranex.rpclient.libs.prompt.PromptPostProcessingMode
import me.telranex.rpclient.libs.prompt.SummaryInjectionPosition
import me.telranex.rpclient.libs.prompt.SummaryInjectionRole
import me.telranex.rpclient.libs.room.entity.ChatMessage
import me.telranex.rpclient.libs.room.repository.CharacterRepository
import me.telranex.rpclient.libs.room.repository.ChatRepository
import me.telranex.rpclient.libs.room.repository.FileRepository
import me.telranex.rpclient.libs.room.repository.GroupChatRepository
import me.telranex.rpclient.libs.room.repository.LLMRepository
import me.telranex.rpclient.libs.room.repository.LorebookRepository
import me.telranex.rpclient.libs.room.repository.StoryRepository
import org.koin.core.component.KoinComponent

/**
 * Matches runs of whitespace; it is shared by preview, which collapses runs into single spaces,
 * and by the story word count, which splits on them.
 */
internal val WHITESPACE_REGEX = "\\s+".toRegex()

/**
 * Holds MainUiState.None until the first refresh completes, so every intent except Init is ignored
 * until then.
 */
class MainViewModel : CoreViewModel<MainUiState, MainUiIntent>(MainUiState.None), KoinComponent {
    // Repositories and the Context are resolved from Koin on first use; the first three are
    // internal because the deleteSelectedSessions and renameSelectedItem extensions in this
    // package call them.
    internal val mChatRepository by lazy(ChatRepositoryProvider(this, null, null))
    internal val mGroupChatRepository by lazy(GroupChatRepositoryProvider(this, null, null))
    internal val mStoryRepository by lazy(StoryRepositoryProvider(this, null, null))
    private val mCharacterRepository: CharacterRepository by lazy(CharacterRepositoryProvider(this, null, null))
    private val mLorebookRepository: LorebookRepository by lazy(LorebookRepositoryProvider(this, null, null))
    private val mLLMRepository: LLMRepository by lazy(LLMRepositoryProvider(this, null, null))
    private val mFileRepository: FileRepository by lazy(FileRepositoryProvider(this, null, null))
    private val mChatArchiveRepository: ChatArchiveRepository by lazy(ChatArchiveRepositoryProvider(this, null, null))
    private val mContext: Context by lazy(ContextProvider(this, null, null))

    // The running chat import, kept so that CancelChatImport can cancel it; it stays set after the
    // import ends, and cancelling a finished job has no effect.
    private var mImportJob: Job? = null
    // Month-day and 24-hour time in the device's default locale, used for the time label of every
    // home item.
    private val mTimeFormat = SimpleDateFormat("MM-dd HH:mm", Locale.getDefault())

    // Null whenever the screen is not loaded yet, which makes the handlers below return early.
    private val normal get() = uiStateFlow.value as? MainUiState.Normal

    // Each branch reads the state captured at entry, so work that finishes later must re-read
    // normal instead of reusing this snapshot.
    override fun handleIntent(intent: MainUiIntent) {
        // Init is handled before the loaded-state check, because the state starts as None and
        // without this branch the first refresh would never run.
        if (intent is MainUiIntent.Init) return task { refresh() }
        // Every other intent acts on a loaded screen.
        val state = normal ?: return
        // Settings snapshot taken at entry; the settings branches below copy from it to build the
        // next state.
        val settings = state.settingsState
        when (intent) {
            // Already handled above; listed only so that the when covers every intent type.
            MainUiIntent.Init -> Unit
            MainUiIntent.Resume -> task { refresh() }
            is MainUiIntent.SelectPage -> setup(state.copy(selectedPage = intent.page))
            is MainUiIntent.OpenItem -> open(intent.item)
            is MainUiIntent.OpenEntry -> open(intent.entry)
            is MainUiIntent.ToggleSessionGroup -> with(state.homeState) {
                // Toggles membership in the set; for example, with collapsed ids {3, 7}, toggling
                // 3 gives {7} and toggling 5 gives {3, 7, 5}.
                val ids = if (intent.characterId in collapsedGroupIds) collapsedGroupIds - intent.characterId
                else collapsedGroupIds + intent.characterId
                setup(state.copy(homeState = copy(collapsedGroupIds = ids)))
            }
            is MainUiIntent.RenameItemClick -> openDialog(MainDialogState.RenameItem(intent.item, intent.currentTitle))
            is MainUiIntent.ConfirmRename -> {
                // Acts only while a rename dialog is still open, and renames the item stored in
                // that dialog, not anything carried by the intent.
                val dialog = state.dialogState as? MainDialogState.RenameItem ?: return
                val title = intent.newTitle.trim()
                // A title that is blank after trimming is ignored, and the dialog stays open.
                if (title.isEmpty()) return
                // The dialog closes only after the rename succeeds; if renameSelectedItem throws,
                // no toast is shown because no error resource is passed.
                task { renameSelectedItem(dialog, title); closeDialogAndRefresh() }
            }
            is MainUiIntent.DeleteItemsClick ->
                if (intent.targets.isNotEmpty()) openDialog(MainDialogState.DeleteItems(intent.targets))
            MainUiIntent.ConfirmDelete -> {
                val dialog = state.dialogState as? MainDialogState.DeleteItems ?: return
                // The dialog closes and the lists reload only after every target has been
                // processed; a thrown error shows the delete-failed toast instead.
                task(R.string.delete_selected_items_failed) {
                    deleteSelectedSessions(dialog.targets)
                    closeDialogAndRefresh()
                }
            }
            MainUiIntent.DismissDialog -> setup(state.copy(dialogState = MainDialogState.None))

            is MainUiIntent.ChangeUserName -> {
                // AppModel is written first, and then the new value is mirrored into the UI state
                // built from the entry snapshot.
                AppModel.userName = intent.value
                setUser(state, settings.user.copy(userName = intent.value))
            }
            MainUiIntent.EditPersonaClick -> openDialog(MainDialogState.EditPersona)
            is MainUiIntent.ChangeUserDescription -> {
                AppModel.userDescription = intent.value
                // The stored description keeps its full text, while the preview collapses its
                // whitespace and is cut to PREVIEW_LENGTH characters.
                val user = settings.user.copy(userDescription = intent.value, userDescriptionPreview = preview(intent.value))
                // Saving the description also closes the persona dialog in the same state update.
                setup(state.copy(dialogState = MainDialogState.None, settingsState = settings.copy(user = user)))
            }
            MainUiIntent.ChooseUserAvatar -> tryEmit(MainViewEvent.OpenUserAvatarPicker)
            is MainUiIntent.UserAvatarPicked -> task(R.string.user_avatar_save_failed) {
                val resolver = mContext.contentResolver
                // The whole picked file is read on the IO dispatcher; a null stream fails with
                // `!!`, which task turns into the avatar-save-failed toast.
                val bytes = withContext(Dispatchers.IO) { resolver.openInputStream(intent.uri)!!.use { it.readBytes() } }
                // The MIME type reported by the resolver is stored with the bytes, and the
                // returned id becomes the new avatar id.
                val uuid = mFileRepository.saveFile(bytes, resolver.getType(intent.uri))
                replaceAvatar(uuid)
            }
            // Clearing stores an empty id, which loadAvatar treats as no avatar, and replaceAvatar
            // then deletes the previous file.
            MainUiIntent.ClearUserAvatar -> task { replaceAvatar("") }
            is MainUiIntent.SelectProvider -> {
                // Only the selected id is stored; refresh then reloads the parameters and
                // post-processing mode of that provider.
                AppModel.selectedProviderId = intent.providerId
                task { refresh() }
            }
            is MainUiIntent.ChangeParameters -> {
                // Parameter edits are ignored when no enabled provider exists.
                val provider = settings.provider as? MainProviderSettingsState.Available ?: return
                // The UI is updated immediately, and the change is saved afterwards in the
                // background.
                setSettings(state, settings.copy(provider = provider.copy(parameters = intent.parameters)))
                task {
                    // The provider is fetched again by id, so a provider removed in the meantime
                    // is skipped silently.
                    val entity = mLLMRepository.getProviderById(provider.selectedProviderId) ?: return@task
                    with(intent.parameters) {
                        // maxOutputTokens maps to the entity's maxTokens field and
                        // contextWindowTokens to contextTokens; loadSettings reads them back in
                        // the same order.
                        mLLMRepository.saveProvider(
                            entity.copy(temperature = temperature, topP = topP, maxTokens = maxOutputTokens, contextTokens = contextWindowTokens),
                        )
                    }
                }
            }
            is MainUiIntent.ChangePromptBehavior -> with(intent.state) {
                // These four flags are global app settings, whereas the post-processing mode below
                // is stored on the selected provider entity.
                AppModel.exampleDialogueBehavior = exampleDialogueBehavior.persistedValue
                AppModel.memoryEnabled = memoryEnabled
                AppModel.includeSystemPrompt = includeSystemPrompt
                AppModel.streamingEnabled = streamingEnabled
                setSettings(state, settings.copy(promptBehavior = this))
                // The mode is saved only when a provider is selected and post-processing is
                // Available; otherwise only the flags above are kept.
                val provider = settings.provider as? MainProviderSettingsState.Available
                val mode = (postProcessing as? MainProviderPostProcessingState.Available)?.mode
                if (provider != null && mode != null) task {
                    val entity = mLLMRepository.getProviderById(provider.selectedProviderId) ?: return@task
                    mLLMRepository.saveProvider(entity.copy(promptPostProcessingMode = mode.value))
                }
            }
            is MainUiIntent.ChangeWorldInfoBudget -> with(intent.state) {
                // Budget values are stored as given, with no range check here.
                AppModel.worldInfoBudgetPercent = budgetPercent
                AppModel.worldInfoBudgetCap = budgetCap
                AppModel.worldInfoOverflowAlert = overflowAlert
                setSettings(state, settings.copy(worldInfoBudget = this))
            }
            is MainUiIntent.ChangeSummary -> with(intent.state) {
                // The summary provider id is stored as given; loadSettings does not check that it
                // belongs to an enabled provider.
                AppModel.summaryProviderId = selectedProviderId
                AppModel.autoSummaryEnabled = autoSummaryEnabled
                AppModel.summaryTriggerMessageCount = triggerMessageCount
                AppModel.summaryWordsLimit = wordsLimit
                AppModel.summaryMaxMessagesPerRequest = maxMessagesPerRequest
                AppModel.summaryResponseTokens = responseTokens
                // The position is stored by its enum name, which loadSettings matches back against
                // SummaryInjectionPosition entries.
                AppModel.summaryInjectionPosition = injectionState.position.name
                (injectionState as? MainSummaryInjectionState.InChat)?.let {
                    // Depth and role are written only for InChat; other positions leave the
                    // earlier values in AppModel, so switching back to InChat restores them.
                    AppModel.summaryInjectionDepth = it.depth
                    AppModel.summaryInjectionRole = it.role.name
                }
                setSettings(state, settings.copy(summaryState = this))
            }
            is MainUiIntent.ChangeDebug -> {
                // The long-press copy flag is the only debug value written to AppModel.
                AppModel.longPressCopyEnabled = intent.state.longPressCopyEnabled
                setSettings(state, settings.copy(debug = intent.state))
            }

            // The file importer opens only when canOpenDialog allows it for the current state.
            MainUiIntent.ImportChatClick -> if (state.canOpenDialog()) tryEmit(MainViewEvent.OpenChatImporter)
            is MainUiIntent.ChatFileSelected -> task {
                // Import needs a target character, so with no characters a toast is shown instead
                // of the selection dialog.
                val characters = mCharacterRepository.getAllCharacters().map { it.id to it.name }
                if (characters.isEmpty()) toast(R.string.no_characters_for_chat_import)
                else openDialog(MainDialogState.SelectImportCharacter(intent.uri, characters))
            }
            is MainUiIntent.SelectImportCharacter -> importChat(state, intent.characterId)
            // Cancelling reaches the finally block of importChat, which sets the import state back
            // to Idle.
            MainUiIntent.CancelChatImport -> mImportJob?.cancel()
        }
    }

    // Closes the character dialog, marks the import as running, and then imports in a separate job
    // whose outcome is reported by toast.
    private fun importChat(state: MainUiState.Normal, characterId: Long) {
        // The file uri comes from the open selection dialog, so this call does nothing once that
        // dialog has been dismissed.
        val dialog = state.dialogState as? MainDialogState.SelectImportCharacter ?: return
        setup(
            state.copy(
                dialogState = MainDialogState.None,
                settingsState = state.settingsState.copy(chatDataManagementState = MainChatDataManagementState.Importing),
            ),
        )
        // The job is launched directly instead of through task so that it can be kept and
        // cancelled, with its own handling of errors and cleanup.
        mImportJob = viewModelScope.launch {
            try {
                // The message count picks the plural form and also fills the text, so a count of 1
                // selects the singular string.
                val result = mChatArchiveRepository.importFromUri(dialog.uri, characterId)
                tryEmit(
                    AppViewEvent.PopupToastMessage(
                        mContext.resources.getQuantityString(R.plurals.import_chat_message_count, result.messageCount, result.messageCount),
                    ),
                )
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the job really ends; the refresh below is then
                // skipped.
                throw e
            } catch (e: Exception) {
                // Any other failure only shows a toast, and refresh still runs afterwards.
                toast(R.string.import_chat_failed)
            } finally {
                // Runs on success, failure and cancellation, and reads the current state because
                // it may have changed while the import ran.
                normal?.let { setSettings(it, it.settingsState.copy(chatDataManagementState = MainChatDataManagementState.Idle)) }
            }
            // Reached only after success or a non-cancellation failure, so the lists include the
            // imported chat.
            refresh()
        }
    }

    /** Runs [block] in the view model's scope; a failure restores the state and shows [errorRes]. */
    private fun task(@StringRes errorRes: Int? = null, block: suspend CoroutineScope.() -> Unit) {
        // The state at launch is passed to AsyncTask together with the block.
        launch(
            AsyncTask(EmptyCoroutineContext, uiStateFlow.value) {
                try {
                    block()
                } catch (e: Exception) {
                    // Cancellation never shows a toast, and the exception is rethrown in every
                    // case so AsyncTask still sees the failure.
                    if (e !is CancellationException) errorRes?.let(::toast)
                    throw e
                }
            },
        )
    }

    private fun toast(@StringRes message: Int) = tryEmit(AppViewEvent.PopupToastMessageByResId(message))

    // Does nothing when the screen is not loaded or when canOpenDialog refuses, so a request to
    // open a dialog can be dropped silently.
    private fun openDialog(dialog: MainDialogState) {
        val state = normal ?: return
        if (state.canOpenDialog()) setup(state.copy(dialogState = dialog))
    }

    // Closes the dialog on the current state, not on the snapshot taken when the intent arrived,
    // and then reloads everything.
    private suspend fun closeDialogAndRefresh() {
        normal?.let { setup(it.copy(dialogState = MainDialogState.None)) }
        refresh()
    }

    // Replaces only the settings part of the given state, leaving the home lists and dialog as
    // they are in that state.
    private fun setSettings(state: MainUiState.Normal, settings: MainSettingsState) =
        setup(state.copy(settingsState = settings))

    private fun setUser(state: MainUiState.Normal, user: MainUserIdentityState) =
        setSettings(state, state.settingsState.copy(user = user))

    // Swaps the avatar id in AppModel, deletes the file it replaces, and reloads the bitmap into
    // the UI state.
    private suspend fun replaceAvatar(uuid: String) {
        val old = AppModel.userAvatar
        AppModel.userAvatar = uuid
        // The old file is deleted only after the new id is stored, and never when it is empty or
        // identical to the new id, so picking the same id again keeps the file.
        if (old.isNotEmpty() && old != uuid) mFileRepository.deleteFile(old)
        normal?.let { setUser(it, it.settingsState.user.copy(avatarState = loadAvatar())) }
    }

    // Loads home data and then settings one after the other; an already loaded state is merged
    // through mergeResumeRefresh, and otherwise a new Normal state is built.
    private suspend fun refresh() {
        val home = loadHome()
        val settings = loadSettings()
        setup(normal?.mergeResumeRefresh(home, settings) ?: MainUiState.Normal(homeState = home, settingsState = settings))
    }

    // Builds the three home sections, each sorted newest first, plus a combined list of all items
    // sorted by updatedAt.
    private suspend fun loadHome(): MainHomeState {
        val characters = mCharacterRepository.getAllCharacters()
        val names = characters.associate { it.id to it.name }
        // Messages are read per session and Summary messages are dropped, so chatRounds counts
        // only the remaining messages and the preview shows the last of them.
        val chats = mChatRepository.getAllSessions().map { session ->
            val messages = mChatRepository.getMessages(session.id).filter { it.source != ChatMessage.Source.Summary }
            MainChatSessionItem(
                sessionId = session.id.toString(),
                characterId = session.characterId.toString(),
                characterName = names[session.characterId] ?: mContext.getString(R.string.unknown_character),
                title = session.title.ifBlank { mContext.getString(R.string.untitled_chat) },
                preview = preview(messages.lastOrNull()?.content.orEmpty()),
                chatRounds = messages.size,
                time = time(session.latestTime),
                updatedAt = session.latestTime,
            )
        }.sortedByDescending { it.updatedAt }
        // Group chats come as prepared overviews, so no per-session message query is needed here.
        val groupChats = mGroupChatRepository.getSessionOverviews().map {
            MainGroupChatSessionItem(
                sessionId = it.sessionId.toString(),
                title = it.title,
                participantSummary = it.memberNames,
                preview = preview(it.latestMessageContent.orEmpty()),
                chatRounds = it.messageCount,
                time = time(it.latestTime),
                updatedAt = it.latestTime,
            )
        }.sortedByDescending { it.updatedAt }
        // Chapters are joined with newlines; for example, "Hello  world" and "again" give "Hello
        // world\nagain", which counts as 3 words, while empty text counts 0.
        val stories = mStoryRepository.getAllStories().map { story ->
            val text = mStoryRepository.getChapters(story.id).joinToString("\n") { it.content }
            MainStoryItem(
                id = story.id,
                title = story.title,
                preview = preview(text),
                wordCount = text.split(WHITESPACE_REGEX).count { it.isNotEmpty() },
                time = time(story.latestTime),
                updatedAt = story.latestTime,
            )
        }.sortedByDescending { it.updatedAt }
        // The resource counts are the number of characters and of lorebooks, both read fully just
        // to be counted.
        return MainHomeState(
            resources = MainHomeResourceState(characters.size, mLorebookRepository.getAllLorebooks().size),
            recentChats = if (chats.isEmpty()) MainRecentChatsState.Empty else MainRecentChatsState.Content(
                // groupBy keeps the order of first appearance, so the group with the newest chat leads.
                chats.groupBy { it.characterId }.map { (id, items) -> MainChatSessionGroup(id, items.first().characterName, items) },
            ),
            recentGroupChats = if (groupChats.isEmpty()) MainRecentGroupChatsState.Empty else MainRecentGroupChatsState.Content(groupChats),
            recentStories = if (stories.isEmpty()) MainRecentStoriesState.Empty else MainRecentStoriesState.Content(stories),
            recentContents = (chats + groupChats + stories).sortedByDescending { it.updatedAt },
        )
    }

    // Rebuilds every settings section from AppModel and the enabled providers.
    private suspend fun loadSettings(): MainSettingsState {
        val providers = mLLMRepository.getEnabledProviders()
        // Each provider item records only whether an API key is set, not the key itself.
        val items = providers.map { MainProviderItem(it.id, it.name, it.baseUrl, it.model, it.apiKey.isNotBlank()) }
        // Falls back to the first enabled provider when the stored id matches none; this fallback
        // is not written back to AppModel.
        val selected = providers.find { it.id == AppModel.selectedProviderId } ?: providers.firstOrNull()
        val description = AppModel.userDescription
        // An unknown or missing stored name falls back to AfterMain.
        val position = SummaryInjectionPosition.entries.find { it.name == AppModel.summaryInjectionPosition } ?: SummaryInjectionPosition.AfterMain
        // With no enabled provider, the provider section is Empty and post-processing is
        // Unavailable, while the other sections still load from AppModel.
        return MainSettingsState(
            user = MainUserIdentityState(AppModel.userName, description, preview(description), loadAvatar()),
            provider = if (selected == null) MainProviderSettingsState.Empty else MainProviderSettingsState.Available(
                selectedProviderId = selected.id,
                providers = items,
                parameters = MainGenerationParametersState(selected.temperature, selected.topP, selected.maxTokens, selected.contextTokens),
            ),
            promptBehavior = MainPromptBehaviorState(
                postProcessing = if (selected == null) MainProviderPostProcessingState.Unavailable
                else MainProviderPostProcessingState.Available(PromptPostProcessingMode.fromValue(selected.promptPostProcessingMode)),
                exampleDialogueBehavior = ExampleDialogueBehavior.fromPersistedValue(AppModel.exampleDialogueBehavior),
                memoryEnabled = AppModel.memoryEnabled,
                includeSystemPrompt = AppModel.includeSystemPrompt,
                streamingEnabled = AppModel.streamingEnabled,
            ),
            worldInfoBudget = MainWorldInfoBudgetState(AppModel.worldInfoBudgetPercent, AppModel.worldInfoBudgetCap, AppModel.worldInfoOverflowAlert),
            summaryState = MainSummarySettingsState(
                selectedProviderId = AppModel.summaryProviderId,
                providers = items,
                autoSummaryEnabled = AppModel.autoSummaryEnabled,
                triggerMessageCount = AppModel.summaryTriggerMessageCount,
                wordsLimit = AppModel.summaryWordsLimit,
                maxMessagesPerRequest = AppModel.summaryMaxMessagesPerRequest,
                responseTokens = AppModel.summaryResponseTokens,
                injectionState = when (position) {
                    SummaryInjectionPosition.BeforeMain -> MainSummaryInjectionState.BeforeMain
                    SummaryInjectionPosition.AfterMain -> MainSummaryInjectionState.AfterMain
                    SummaryInjectionPosition.None -> MainSummaryInjectionState.None
                    // Only InChat reads depth and role; an unknown stored role name falls back to
                    // System.
                    SummaryInjectionPosition.InChat -> MainSummaryInjectionState.InChat(
                        AppModel.summaryInjectionDepth,
                        SummaryInjectionRole.entries.find { it.name == AppModel.summaryInjectionRole } ?: SummaryInjectionRole.System,
                    )
                },
            ),
            debug = MainDebugSettingsState(AppModel.longPressCopyEnabled),
        )
    }

    // Returns None for an empty id, and otherwise decodes the stored file on the IO dispatcher.
    private suspend fun loadAvatar(): MainUserAvatarState {
        val uuid = AppModel.userAvatar
        if (uuid.isEmpty()) return MainUserAvatarState.None
        return MainUserAvatarState.Configured(
            withContext(Dispatchers.IO) {
                // decodeFile returns null when the file cannot be decoded, so Configured may hold
                // a null bitmap.
                BitmapFactory.decodeFile(mFileRepository.getFile(uuid).path)?.asImageBitmap()
            },
        )
    }

    // For example, "  a\n\n b  " becomes "a b"; longer text is cut to its first PREVIEW_LENGTH
    // characters.
    private fun preview(text: String) = text.replace(WHITESPACE_REGEX, " ").trim().take(PREVIEW_LENGTH)

    private fun time(millis: Long) = mTimeFormat.format(Date(millis))

    // Opens the chosen item's activity; chat and group chat ids are passed as the raw string, and
    // story ids are converted to Long.
    private fun open(item: MainHomeItemSelection) {
        tryEmit(
            when (item.type) {
                MainHomeItemType.Chat -> AppViewEvent.StartActivity(
                    ChatActivity::class.java, bundleOf(ChatActivity.EXTRA_SESSION_ID to item.itemId),
                )
                MainHomeItemType.GroupChat -> AppViewEvent.StartActivity(
                    GroupChatActivity::class.java, bundleOf(GroupChatActivity.EXTRA_SESSION_ID to item.itemId),
                )
                MainHomeItemType.Story -> AppViewEvent.StartActivity(
                    StoryEditorActivity::class.java, bundleOf(StoryEditorActivity.EXTRA_STORY_ID to item.itemId.toLong()),
                )
            },
        )
    }

    // Maps each entry to its activity, started without extras.
    private fun open(entry: MainEntry) {
        val target: Class<*> = when (entry) {
            MainEntry.NewChat -> ChatCreateActivity::class.java
            MainEntry.NewGroupChat -> GroupChatCreateActivity::class.java
            MainEntry.NewStory -> StoryCreateActivity::class.java
            MainEntry.Characters -> CharacterListActivity::class.java
            MainEntry.WorldBooks -> WorldBookListActivity::class.java
            MainEntry.Providers -> LLMProviderListActivity::class.java
            MainEntry.RegexScripts -> RegexScriptActivity::class.java
            MainEntry.RequestLogs -> RequestLogActivity::class.java
            MainEntry.About -> AboutActivity::class.java
        }
        tryEmit(AppViewEvent.StartActivity(target))
    }

    private companion object {
        /**
         * Maximum number of characters kept by preview.
         */
        const val PREVIEW_LENGTH = 120
    }
}
