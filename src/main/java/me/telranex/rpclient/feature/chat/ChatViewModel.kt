/*
 * Runs one chat session for ChatActivity. Intents come in through handleIntent, the work runs on
 * viewModelScope, and every change ends in a new ChatUiState through setup. refreshUiState is the
 * single place that reloads the session, character, messages, regex scripts and lorebooks and
 * rebuilds the Normal state; most actions write to the repositories and then call refresh. Send,
 * regenerate, continue and impersonate all go through generate, which allows one job at a time,
 * and through stream, which tracks the reply and commits whatever arrived when the run ends.
 * Summaries run after replies or on request, and exports run in their own cancellable job.
 */
package me.telranex.rpclient.feature.chat

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.core.os.bundleOf
import androidx.annotation.StringRes
import androidx.lifecycle.viewModelScope
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.telranex.rpclient.R
import me.telranex.rpclient.feature.characteredit.CharacterEditActivity
import me.telranex.rpclient.feature.chat.model.ChatCharacterItem
import me.telranex.rpclient.feature.chat.model.ChatGenerationParams
import me.telranex.rpclient.feature.chat.model.ChatGenerationState
import me.telranex.rpclient.feature.chat.model.ChatLorebookEntryItem
import me.telranex.rpclient.feature.chat.model.ChatLorebookGroupItem
import me.telranex.rpclient.feature.chat.model.ChatMessageUiModel
import me.telranex.rpclient.feature.chat.model.ChatSessionItem
import me.telranex.rpclient.feature.chat.model.MessageRole
import me.telranex.rpclient.feature.chat.presentation.ChatConversationState
import me.telranex.rpclient.feature.chat.presentation.ChatDialogState
import me.telranex.rpclient.feature.chat.presentation.ChatLorebookState
import me.telranex.rpclient.feature.chat.presentation.ChatUiIntent
import me.telranex.rpclient.feature.chat.presentation.ChatUiState
import me.telranex.rpclient.feature.chat.presentation.ChatViewEvent
import me.telranex.rpclient.feature.chat.utils.greetings
import me.telranex.rpclient.feature.chat.utils.jsonStrings
import me.telranex.rpclient.feature.llmproviderlist.LLMProviderListActivity
import me.telranex.rpclient.feature.toGenerationFailureMessage
import me.telranex.rpclient.libs.AppModel
import me.telranex.rpclient.libs.chat.ChatArchiveRepository
import me.telranex.rpclient.libs.core.AppViewEvent
import me.telranex.rpclient.libs.core.AsyncTask
import me.telranex.rpclient.libs.core.CoreViewModel
import me.telranex.rpclient.libs.llm.LLMClient
import me.telranex.rpclient.libs.llm.LLMEmptyResponseException
import me.telranex.rpclient.libs.llm.LLMProviderSelectionResolver
import me.telranex.rpclient.libs.llm.model.LLMGenerationRequest
import me.telranex.rpclient.libs.llm.model.LLMStreamEvent
import me.telranex.rpclient.libs.prompt.ChatPromptBuilder
import me.telranex.rpclient.libs.prompt.ChatPromptInput
import me.telranex.rpclient.libs.prompt.PromptGenerationMode
import me.telranex.rpclient.libs.prompt.PromptInspection
import me.telranex.rpclient.libs.prompt.PromptSettings
import me.telranex.rpclient.libs.prompt.SummaryPromptBuilder
import me.telranex.rpclient.libs.regex.RegexExecutionMode
import me.telranex.rpclient.libs.regex.RegexPlacement
import me.telranex.rpclient.libs.regex.RegexScriptRepository
import me.telranex.rpclient.libs.regex.RegexScriptRuntime
import me.telranex.rpclient.libs.regex.ScopedRegexScript
import me.telranex.rpclient.libs.room.entity.Character
import me.telranex.rpclient.libs.room.entity.ChatMessage
import me.telranex.rpclient.libs.room.entity.ChatSession
import me.telranex.rpclient.libs.room.repository.CharacterRepository
import me.telranex.rpclient.libs.room.repository.ChatRepository
import me.telranex.rpclient.libs.room.repository.FileRepository
import me.telranex.rpclient.libs.room.repository.LLMRepository
import me.telranex.rpclient.libs.room.repository.LorebookRepository
import me.telranex.rpclient.libs.room.repository.commitGenerationResult
import me.telranex.rpclient.libs.utils.toggle
import me.telranex.rpclient.ui.message.toMessageContentParts
import me.telranex.rpclient.ui.theme.characterAccentColors
import org.koin.core.component.KoinComponent

// No setting holds the summary instruction yet; {{words}} is the words limit from the settings.
private const val SUMMARY_INSTRUCTION = "Summarize the chat between {{char}} and {{user}} so far in at most {{words}} words. " +
    "Keep names, facts, decisions and open threads; update the existing summary with the new messages."

class ChatViewModel : CoreViewModel<ChatUiState, ChatUiIntent>(ChatUiState.None), KoinComponent {
    /**
     * Each dependency is resolved on first use through its provider and cast to its type, so
     * nothing is looked up until an intent needs it.
     */
    private val mCharacterRepository by lazy { CharacterRepositoryProvider(this, null, null)() as CharacterRepository }
    private val mChatArchiveRepository by lazy { ChatArchiveRepositoryProvider(this, null, null)() as ChatArchiveRepository }
    private val mChatPromptBuilder by lazy { ChatPromptBuilderProvider(this, null, null)() as ChatPromptBuilder }
    internal val mChatRepository by lazy { ChatRepositoryProvider(this, null, null)() as ChatRepository }
    private val mContext by lazy { ContextProvider(this, null, null)() as Context }
    private val mFileRepository by lazy { FileRepositoryProvider(this, null, null)() as FileRepository }
    private val mLLMProviderSelectionResolver by lazy { LLMProviderSelectionResolverProvider(this, null, null)() as LLMProviderSelectionResolver }
    private val mLLMRepository by lazy { LLMRepositoryProvider(this, null, null)() as LLMRepository }
    private val mLorebookRepository by lazy { LorebookRepositoryProvider(this, null, null)() as LorebookRepository }
    private val mRegexScriptRepository by lazy { RegexScriptRepositoryProvider(this, null, null)() as RegexScriptRepository }
    private val mRegexScriptRuntime by lazy { RegexScriptRuntimeProvider(this, null, null)() as RegexScriptRuntime }
    private val mSummaryPromptBuilder by lazy { SummaryPromptBuilderProvider(this, null, null)() as SummaryPromptBuilder }

    /**
     * Uses the device locale as it was when the view model was created. The format is 24-hour, so
     * a message created at 2:05 pm shows as 14:05.
     */
    private val mTimeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
    /**
     * Stays 0 until init parses a valid id. The generation, summary and export paths all read it
     * from here.
     */
    private var mSessionId = 0L
    private var mCharacter: Character? = null

    // The stored messages and regex scripts of the last refresh; messages oldest first.
    private var mMessages: List<ChatMessage> = emptyList()
    /**
     * Used for display regex while streaming and when mapping messages, so scripts changed
     * elsewhere only take effect after the next refresh.
     */
    private var mRegexScripts: List<ScopedRegexScript> = emptyList()
    /**
     * One reference per kind of background work. A new launch replaces the reference, and
     * isGenerating only looks at mGenerationJob.
     */
    private var mGenerationJob: Job? = null
    private var mExportJob: Job? = null
    private var mSummaryJob: Job? = null
    /**
     * Set by stream for the length of one run and cleared in its finally block.
     */
    internal var mActiveStreamingGeneration: ActiveStreamingGeneration? = null

    /**
     * One running generation. output is the mode it runs in: an impersonation fills the input
     * instead of being stored. createdPlaceholder: messageId is a blank reply made for this run.
     */
    data class ActiveStreamingGeneration(
        val sessionId: Long,
        val messageId: Long?,
        val content: String,
        val output: PromptGenerationMode,
        val createdPlaceholder: Boolean,
        val worldInfoStateJson: String,
    )

    /** A built prompt with the client that sends it. */
    class BuiltGenerationRequest(
        val client: LLMClient,
        val request: LLMGenerationRequest,
        val inspection: PromptInspection,
        val worldInfoStateJson: String,
    )

    /**
     * state is null unless the screen is Normal; intents that read it then do nothing.
     */
    override fun handleIntent(intent: ChatUiIntent) {
        val state = uiStateFlow.value as? ChatUiState.Normal
        when (intent) {
            is ChatUiIntent.Init -> init(intent.sessionId)
            // Finished wraps the current state, and the activity finishes when it sees it.
            ChatUiIntent.Back -> setup(ChatUiState.Finished(uiStateFlow.value))
            // Other screens may have changed the character or the providers.
            ChatUiIntent.Resume -> if (state != null && !isGenerating()) async { refresh() }
            is ChatUiIntent.ChangeInputDraft -> update { it.conversation { copy(inputDraft = intent.value) } }
            // A blank or whitespace-only draft sends nothing.
            ChatUiIntent.Send -> state?.conversationState?.inputDraft?.takeIf { it.isNotBlank() }?.let(::send)
            ChatUiIntent.Regenerate -> regenerate()
            ChatUiIntent.Continue -> continueLatest()
            // The prompt is built off the main thread. The run has no target message and no
            // placeholder, and stream puts its output into the input draft instead of storing it.
            ChatUiIntent.Impersonate -> generate(R.string.impersonation_failed) {
                val built = withContext(Dispatchers.IO) { ImpersonationBuildRequest(this@ChatViewModel, mSessionId)() }
                stream(built, ActiveStreamingGeneration(mSessionId, null, "", PromptGenerationMode.Impersonate, false, built.worldInfoStateJson))
            }
            // Cancelling ends the stream, but stream's finally block still commits the partial
            // text, and generate still refreshes because both steps run under NonCancellable.
            ChatUiIntent.StopGeneration -> mGenerationJob?.cancel()
            ChatUiIntent.SummarizeNow -> summarizeNow()
            is ChatUiIntent.ToggleThinkBlock -> update {
                it.conversation { copy(expandedThinkBlockIds = expandedThinkBlockIds.toggle(intent.blockId)) }
            }
            is ChatUiIntent.StartEditMessage -> mMessages.firstOrNull { it.id.toString() == intent.messageId }?.let { message ->
                update { it.conversation { copy(editingMessageId = intent.messageId, editingMessageDraft = message.content) } }
            }
            is ChatUiIntent.ChangeEditingMessageDraft -> update { it.conversation { copy(editingMessageDraft = intent.value) } }
            // Writes the draft only if the message being edited is still in mMessages.
            ChatUiIntent.SaveEditingMessage -> saveEditingMessage()
            ChatUiIntent.CancelEditingMessage -> update { it.conversation { copy(editingMessageId = null, editingMessageDraft = "") } }
            // The lorebook panel is expanded or collapsed in state only; refresh later carries the
            // flag forward.
            ChatUiIntent.ToggleLorebookPanel -> update { it.copy(lorebookState = it.lorebookState.copy(isExpanded = !it.lorebookState.isExpanded)) }
            is ChatUiIntent.ToggleLorebook -> state?.lorebookState?.groups?.firstOrNull { it.lorebookId == intent.lorebookId }?.let { group ->
                // A book with every entry on is switched off; otherwise all its entries are switched on.
                val ids = group.entries.map { it.id }
                // With entries 1 and 2 in a book and only 1 enabled, both end up enabled; with
                // both already enabled, both are removed from the set.
                updateLorebookEntryIds { if (group.entries.all { it.enabled }) it - ids.toSet() else it + ids }
            }
            is ChatUiIntent.ToggleLorebookEntry -> updateLorebookEntryIds { it.toggle(intent.entryId) }
            ChatUiIntent.ToggleGenerationParams -> update { it.copy(showGenerationParams = !it.showGenerationParams) }
            is ChatUiIntent.ChangeGenerationParams -> async {
                // checkNotNull throws inside the async block when no character has been loaded
                // yet.
                val provider = mLLMProviderSelectionResolver.forCharacter(checkNotNull(mCharacter).id).provider
                val params = intent.params
                // The new values are stored on the provider the resolver picks for this character,
                // with updateTime set to now. refresh then reads them back into generationParams.
                mLLMRepository.saveProvider(
                    provider.copy(
                        temperature = params.temperature, topP = params.topP, maxTokens = params.maxTokens,
                        contextTokens = params.contextTokens, updateTime = System.currentTimeMillis(),
                    ),
                )
                refresh()
            }
            // Does nothing until a character has been loaded.
            ChatUiIntent.EditCharacter -> mCharacter?.let {
                tryEmit(AppViewEvent.StartActivity(CharacterEditActivity::class.java, bundleOf(CharacterEditActivity.EXTRA_CHARACTER_ID to it.id)))
            }
            ChatUiIntent.OpenProviderSettings -> tryEmit(AppViewEvent.StartActivity(LLMProviderListActivity::class.java))
            // Builds the same request a normal send would make, but never sends it. A build
            // failure shows a toast, using the fallback text when the error has no message of its
            // own.
            ChatUiIntent.OpenPromptInspector -> viewModelScope.launch {
                runCatching { buildGenerationRequest(mSessionId) }
                    .onSuccess { built -> update { it.copy(dialogState = ChatDialogState.PromptInspector(built.inspection)) } }
                    .onFailure { toast(it.toGenerationFailureMessage(mContext, R.string.prompt_inspector_unavailable)) }
            }
            is ChatUiIntent.CopyText -> {
                (mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText(null, intent.text))
                // Uses a clipboard label of null and confirms the copy with a toast.
                tryEmit(AppViewEvent.PopupToastMessageByResId(R.string.copied_to_clipboard))
            }
            // Export is refused while a reply is generating or a summary dialog is open. When
            // state is not Normal, no branch matches and nothing happens.
            ChatUiIntent.ExportChatClick -> when {
                isGenerating() -> tryEmit(AppViewEvent.PopupToastMessageByResId(R.string.stop_generation_before_exporting))
                state?.dialogState is ChatDialogState.Summarizing ->
                    tryEmit(AppViewEvent.PopupToastMessageByResId(R.string.wait_for_summary_before_exporting))
                // The session title plus .json becomes the picker's suggested file name.
                state != null -> tryEmit(ChatViewEvent.OpenChatExporter("${state.sessionSettings.title}.json"))
            }
            is ChatUiIntent.ExportChat -> exportChat(intent)
            // exportChat ignores CancellationException, so cancelling shows no failure toast; the
            // dialog is closed here straight away.
            ChatUiIntent.CancelExport -> {
                mExportJob?.cancel()
                update { it.copy(dialogState = ChatDialogState.None) }
            }
            // Cancels any summary job as well, so dismissing the Summarizing dialog stops the
            // summary. With no job, the cancel does nothing.
            ChatUiIntent.DismissDialog -> {
                mSummaryJob?.cancel()
                update { it.copy(dialogState = ChatDialogState.None) }
            }
            is ChatUiIntent.LongPressMessage -> mMessages.firstOrNull { it.id.toString() == intent.messageId }
                ?.takeIf { AppModel.longPressCopyEnabled }?.let { handleIntent(ChatUiIntent.CopyText(it.content)) }
        }
    }

    /**
     * Returns at once when a state already exists.
     */
    private fun init(sessionId: String?) {
        // A recreated activity sends Init again to the same view model.
        if (uiStateFlow.value != ChatUiState.None) return
        // Anything that does not parse as a Long, including a null extra, closes the screen after
        // a toast.
        val id = sessionId?.toLongOrNull()
        if (id == null) {
            tryEmit(AppViewEvent.PopupToastMessageByResId(R.string.invalid_session_id))
            return setup(ChatUiState.Finished(ChatUiState.None))
        }
        mSessionId = id
        // The first load starts with an empty draft, a collapsed lorebook panel, no open think
        // blocks and no dialog.
        viewModelScope.launch { refreshUiState(id, "", false, emptySet(), ChatDialogState.None) }
    }

    /**
     * The steps run in order: clear the draft, run the user-input regex, store the message, and
     * refresh so it shows. Then build the prompt, add a blank assistant placeholder and refresh
     * again, stream into it, and finally check for an automatic summary.
     */
    private fun send(rawInput: String) {
        // The session id is captured once, so every step works on the same session.
        val sessionId = mSessionId
        generate(R.string.generation_failed) {
            update { it.conversation { copy(inputDraft = "") } }
            val input = withContext(Dispatchers.IO) { OnSendUserRegex(this@ChatViewModel, sessionId, rawInput)() }
            withContext(Dispatchers.IO) { OnSendCreateMessage(this@ChatViewModel, sessionId, input)() }
            refresh()
            val built = withContext(Dispatchers.IO) { OnSendBuildRequest(this@ChatViewModel, sessionId)() }
            // Made after the build, so the prompt does not hold the blank reply.
            val placeholderId = mChatRepository.createMessage(sessionId, ChatMessage.Source.Assistant, "")
            refresh()
            stream(built, ActiveStreamingGeneration(sessionId, placeholderId, "", PromptGenerationMode.Normal, true, built.worldInfoStateJson))
            autoSummarize()
        }
    }

    /**
     * An empty list also lands in the first branch, since a null latest has no Assistant source. A
     * chat holding only one assistant message, such as a lone greeting, cannot be regenerated.
     */
    private fun regenerate() {
        val latest = mMessages.lastOrNull()
        when {
            latest?.source != ChatMessage.Source.Assistant -> tryEmit(AppViewEvent.PopupToastMessageByResId(R.string.no_latest_assistant_reply_to_regenerate))
            mMessages.size == 1 -> tryEmit(AppViewEvent.PopupToastMessageByResId(R.string.cannot_regenerate_only_first_message))
            else -> generate(R.string.generation_failed) {
                // Builds the prompt through RegenerateRequestBuilder, with the latest assistant
                // message as the target.
                val built = RegenerateRequestBuilder(this@ChatViewModel, mSessionId, latest).build()
                // A blank result keeps the old reply, since the target is not a placeholder.
                stream(built, ActiveStreamingGeneration(mSessionId, latest.id, "", PromptGenerationMode.Regenerate, false, built.worldInfoStateJson))
                autoSummarize()
            }
        }
    }

    /**
     * Only a latest message from the assistant can be continued.
     */
    private fun continueLatest() {
        val latest = mMessages.lastOrNull()?.takeIf { it.source == ChatMessage.Source.Assistant }
            ?: return tryEmit(AppViewEvent.PopupToastMessageByResId(R.string.no_latest_assistant_reply_to_continue))
        generate(R.string.continue_generation_failed) {
            // Builds the prompt in Continue mode off the main thread.
            val built = withContext(Dispatchers.IO) { ContinueBuildRequest(this@ChatViewModel, mSessionId, PromptGenerationMode.Continue)() }
            // The run starts from the message's current content, so what streams in comes after
            // the existing text.
            stream(built, ActiveStreamingGeneration(mSessionId, latest.id, latest.content, PromptGenerationMode.Continue, false, built.worldInfoStateJson))
            autoSummarize()
        }
    }

    /**
     * Runs one generation job; a failure is shown as a message, and the screen is reloaded at the
     * end, also when the job was stopped.
     */
    private fun generate(@StringRes fallback: Int, block: suspend CoroutineScope.() -> Unit) {
        // Only one generation may run; a second request just shows a toast.
        if (isGenerating()) return tryEmit(AppViewEvent.PopupToastMessageByResId(R.string.generation_already_running))
        // runCatching also catches the cancellation from StopGeneration. The refresh then runs
        // under NonCancellable, so even a stopped job reloads the screen and leaves the Streaming
        // state.
        mGenerationJob = viewModelScope.launch {
            runCatching { block() }.onFailure { toast(it.toGenerationFailureMessage(mContext, fallback)) }
            withContext(NonCancellable) { refresh() }
        }
    }

    /**
     * active is shared with StreamingEventCollector, which can replace its element as events
     * arrive. The finally block reads whatever element holds last, so no text is lost between the
     * last event and the end.
     */
    private suspend fun stream(built: BuiltGenerationRequest, start: ActiveStreamingGeneration) {
        val active = Ref.ObjectRef<ActiveStreamingGeneration>().apply { element = start }
        mActiveStreamingGeneration = start
        // The warning shows only when the setting is on and the built prompt reports a world info
        // overflow.
        if (AppModel.worldInfoOverflowAlert && built.inspection.worldInfoOverflowed) {
            tryEmit(AppViewEvent.PopupToastMessageByResId(R.string.world_info_budget_overflow_warning))
        }
        // The screen goes into Streaming at once, showing the target message id and the starting
        // text; for Continue, that is the existing content.
        update { it.conversation { copy(generationState = ChatGenerationState.Streaming(start.messageId, start.content)) } }
        try {
            built.client.stream(built.request).collect(StreamingEventCollector(active, this))
        } finally {
            mActiveStreamingGeneration = null
            // What arrived before a stop or a failure is kept.
            withContext(NonCancellable) {
                // An impersonation never becomes a message; its trimmed text replaces the input
                // draft. Every other mode goes to CommitStreamingResult.
                if (start.output == PromptGenerationMode.Impersonate) {
                    update { it.conversation { copy(inputDraft = active.element.content.trim()) } }
                } else {
                    CommitStreamingResult(active.element, this@ChatViewModel)()
                }
            }
        }
    }

    private fun isGenerating() = mGenerationJob?.isActive == true

    /**
     * Refused while a reply is generating. The Summarizing dialog opens before the job starts, and
     * SummaryRefresh runs after either outcome.
     */
    private fun summarizeNow() {
        if (isGenerating()) return tryEmit(AppViewEvent.PopupToastMessageByResId(R.string.stop_generation_before_summarizing))
        update { it.copy(dialogState = ChatDialogState.Summarizing) }
        val sessionId = mSessionId
        mSummaryJob = viewModelScope.launch {
            runCatching { summarize(sessionId) }
                .onSuccess { tryEmit(AppViewEvent.PopupToastMessageByResId(if (it) R.string.summary_updated else R.string.no_unsummarized_messages)) }
                .onFailure { toast(it.toGenerationFailureMessage(mContext, R.string.summary_failed)) }
            SummaryRefresh(this@ChatViewModel, sessionId)()
        }
    }

    /** Summarizes after a reply when the settings ask for it and the session is not paused. */
    private suspend fun autoSummarize() {
        // Returns quietly when the session is gone.
        val session = mChatRepository.getSessionById(mSessionId) ?: return
        if (!AppModel.autoSummaryEnabled || session.autoSummaryPaused) return
        // With a trigger count of 20 and 12 unsummarized messages, nothing happens yet.
        if (mChatRepository.getSummaryGenerationContext(mSessionId).messages.size < AppModel.summaryTriggerMessageCount) return
        // A failure here shows a toast but does not fail the reply that came before it.
        runCatching { summarize(mSessionId) }.onFailure { toast(it.toGenerationFailureMessage(mContext, R.string.summary_failed)) }
    }

    /** Stores a new summary of the unsummarized messages; false when there is nothing to summarize. */
    private suspend fun summarize(sessionId: Long): Boolean {
        val session = checkNotNull(mChatRepository.getSessionById(sessionId))
        val character = checkNotNull(mCharacterRepository.getCharacterById(session.characterId))
        val selection = mLLMProviderSelectionResolver.forSummary(character.id)
        // The builder returns null when there is nothing to summarize, and summarize then returns
        // false.
        val built = mSummaryPromptBuilder.build(
            context = mChatRepository.getSummaryGenerationContext(sessionId),
            characterName = character.name,
            userName = session.userName,
            provider = selection.provider,
            instruction = SUMMARY_INSTRUCTION,
            maxMessages = AppModel.summaryMaxMessagesPerRequest,
            responseTokens = AppModel.summaryResponseTokens,
            targetWords = AppModel.summaryWordsLimit,
        ) ?: return false
        // The whole answer is collected before anything is saved, so no partial summary is ever
        // stored; only Delta events count.
        val text = selection.client.stream(built.request).filterIsInstance<LLMStreamEvent.Delta>().toList()
            .joinToString("") { it.content }.trim()
        // A blank answer is treated as an empty response error rather than saved.
        if (text.isBlank()) throw LLMEmptyResponseException()
        // coveredUntilMessageId marks where the new summary ends, so later summaries start after
        // it.
        mChatRepository.saveSummary(sessionId, text, built.coveredUntilMessageId)
        return true
    }

    /**
     * The edit UI closes at once, before the async write. The draft saved is the one in the state
     * captured here.
     */
    private fun saveEditingMessage() {
        val conversation = (uiStateFlow.value as? ChatUiState.Normal)?.conversationState ?: return
        val message = mMessages.firstOrNull { it.id.toString() == conversation.editingMessageId } ?: return
        update { it.conversation { copy(editingMessageId = null, editingMessageDraft = "") } }
        // The session is loaded fresh here so its current world info state is stored with the
        // edit.
        async {
            val session = checkNotNull(mChatRepository.getSessionById(mSessionId))
            // A blank edit is not stored; an edit drops the summaries covering the message.
            mChatRepository.commitGenerationResult(
                mSessionId, message.id, conversation.editingMessageDraft, false, session.worldInfoStateJson,
                message.source, System.currentTimeMillis(),
            )
            refresh()
        }
    }

    /**
     * Reads the stored id set fresh from the repository rather than from the UI, and then
     * refreshes the panel.
     */
    private fun updateLorebookEntryIds(transform: (Set<Long>) -> Set<Long>) = async {
        val session = checkNotNull(mChatRepository.getSessionById(mSessionId))
        mChatRepository.updateLorebookEntryIds(session, transform(mChatRepository.getLorebookEntryIds(session)))
        refresh()
    }

    private fun exportChat(intent: ChatUiIntent.ExportChat) {
        // The Exporting dialog shows before the job starts.
        update { it.copy(dialogState = ChatDialogState.Exporting) }
        mExportJob = viewModelScope.launch {
            runCatching { mChatArchiveRepository.exportToUri(mSessionId, intent.uri) }
                .onSuccess { tryEmit(AppViewEvent.PopupToastMessageByResId(R.string.export_chat_success)) }
                .onFailure { if (it !is CancellationException) tryEmit(AppViewEvent.PopupToastMessageByResId(R.string.export_chat_failed)) }
            // Runs after success, failure or cancel, since runCatching also catches
            // CancellationException.
            update { it.copy(dialogState = ChatDialogState.None) }
        }
    }

    /**
     * Runs the character's active scripts on the typed text at depth 0, as the newest message.
     */
    internal suspend fun applyUserRegex(sessionId: Long, rawInput: String): String {
        val characterId = checkNotNull(mChatRepository.getSessionById(sessionId)).characterId
        return mRegexScriptRuntime.run(
            rawInput, mRegexScriptRepository.getActiveScripts(listOf(characterId)), RegexPlacement.UserInput, RegexExecutionMode.Direct, 0,
        ).text
    }

    /**
     * Runs on the streamed text with the scripts from the last refresh, at depth 0, in Display
     * mode.
     */
    internal fun applyStreamingDisplayRegex(generation: ActiveStreamingGeneration): String =
        mRegexScriptRuntime.run(generation.content, mRegexScripts, RegexPlacement.AiResponse, RegexExecutionMode.Display, 0).text

    /**
     * Same scripts, placement and depth as the display version, but in Direct mode.
     */
    internal fun applyStreamingGeneratedRegex(generation: ActiveStreamingGeneration): String =
        mRegexScriptRuntime.run(generation.content, mRegexScripts, RegexPlacement.AiResponse, RegexExecutionMode.Direct, 0).text

    /**
     * An impersonation speaks for the user; every other mode answers as the assistant.
     */
    internal fun source(output: PromptGenerationMode): ChatMessage.Source =
        if (output == PromptGenerationMode.Impersonate) ChatMessage.Source.User else ChatMessage.Source.Assistant

    /**
     * Everything is loaded fresh on each call, so the prompt sees edits made since the last
     * refresh. The summary passed in is the one that would be updated next.
     */
    internal suspend fun buildGenerationRequest(
        sessionId: Long,
        mode: PromptGenerationMode = PromptGenerationMode.Normal,
        targetMessageId: Long? = null,
    ): BuiltGenerationRequest {
        val session = checkNotNull(mChatRepository.getSessionById(sessionId))
        val character = checkNotNull(mCharacterRepository.getCharacterById(session.characterId))
        val selection = mLLMProviderSelectionResolver.forCharacter(character.id)
        val entryIds = mChatRepository.getLorebookEntryIds(session)
        // Entries are fetched book by book and filtered down to the ids enabled for this session.
        val lorebooks = mLorebookRepository.getAllLorebooks().associateBy { it.id }
        val result = mChatPromptBuilder.build(
            ChatPromptInput(
                character = character,
                session = session,
                messages = mChatRepository.getMessages(sessionId),
                summary = mChatRepository.getSummaryGenerationContext(sessionId).summaryToUpdate,
                entries = lorebooks.keys.flatMap { mLorebookRepository.getEntries(it) }.filter { it.id in entryIds },
                lorebooks = lorebooks,
                provider = selection.provider,
                mode = mode,
                targetMessageId = targetMessageId,
                settings = PromptSettings.fromAppModel(),
                stream = AppModel.streamingEnabled,
                regexRuntime = mRegexScriptRuntime,
                regexScripts = mRegexScriptRepository.getActiveScripts(listOf(character.id)),
            ),
        )
        // Keeps the world info state the builder produced, so the run's commit can store it with
        // the reply.
        return BuiltGenerationRequest(selection.client, result.request, result.inspection, result.worldInfoStateJson)
    }

    /**
     * Reloads the session into a Normal state with the given screen values; the editing draft and
     * the parameters panel are kept. A session or character that is gone closes the screen.
     */
    internal suspend fun refreshUiState(
        sessionId: Long,
        inputDraft: String,
        expanded: Boolean,
        expandedThinkBlockIds: Set<String>,
        dialogState: ChatDialogState,
        generationState: ChatGenerationState = ChatGenerationState.Idle,
    ) {
        // A missing session or character shows a toast and finishes the screen.
        val session = mChatRepository.getSessionById(sessionId)
        val character = session?.let { mCharacterRepository.getCharacterById(it.characterId) }
        if (session == null || character == null) {
            tryEmit(AppViewEvent.PopupToastMessageByResId(R.string.session_not_found))
            return setup(ChatUiState.Finished(uiStateFlow.value))
        }
        mCharacter = character
        // These fields are replaced on every refresh, so the display regex and message lookups
        // follow the stored data.
        mRegexScripts = mRegexScriptRepository.getActiveScripts(listOf(character.id))
        mMessages = mChatRepository.getMessages(sessionId)
        // A provider that cannot be resolved does not block loading; the parameters panel then
        // gets null.
        val provider = runCatching { mLLMProviderSelectionResolver.forCharacter(character.id).provider }.getOrNull()
        val entryIds = mChatRepository.getLorebookEntryIds(session)
        // Only the character's own lorebook gets its id in characterId; every other book gets 0.
        val groups = mLorebookRepository.getAllLorebooks().map { book ->
            ChatLorebookGroupItem(
                lorebookId = book.id,
                bookName = book.name,
                characterId = if (book.id == character.characterLorebookId) character.id else 0L,
                createdAt = 0L,
                entries = mLorebookRepository.getEntries(book.id).map {
                    // The preview is the first 120 characters of the entry's content template.
                    ChatLorebookEntryItem(
                        id = it.id, bookId = book.id, bookName = book.name, title = it.name, keys = it.keywordsJson.jsonStrings(),
                        secondaryKeys = it.secondaryKeywordsJson.jsonStrings(), constant = it.constant, priority = it.order,
                        createdAt = 0L, contentPreview = it.contentTemplate.take(120), enabled = it.id in entryIds,
                    )
                },
            )
        }
        // The editing fields and the parameters panel are taken from the previous Normal state,
        // and not from the caller's arguments.
        val previous = uiStateFlow.value as? ChatUiState.Normal
        val greetings = character.greetings()
        // Messages get their depth while still oldest first and are then reversed, so with three
        // messages the newest comes first with depth 0. The accent is id modulo the palette size:
        // with 8 colours, id 13 picks index 5.
        setup(
            ChatUiState.Normal(
                sessionSettings = ChatSessionItem(
                    id = session.id, title = session.title, scenePrompt = character.scenario, notes = session.userNote,
                    userPersonaName = session.userName, userPersonaDescription = session.userDescription,
                    userPersonaAvatarUrl = AppModel.userAvatar.takeIf { it.isNotEmpty() }?.let { mFileRepository.getFile(it).path }.orEmpty(),
                    isGroup = false, openingPages = greetings.size, characterIds = setOf(character.id),
                ),
                character = ChatCharacterItem(
                    id = character.id, name = character.name, description = character.description,
                    personality = character.personality, scenario = character.scenario, firstMessage = greetings.firstOrNull().orEmpty(),
                    tags = character.characterTags.jsonStrings().joinToString(", "),
                    avatarUrl = character.avatar.takeIf { it.isNotEmpty() }?.let { mFileRepository.getFile(it).path }.orEmpty(),
                    initials = character.name.take(1).uppercase(),
                    accent = characterAccentColors[(character.id % characterAccentColors.size).toInt()],
                ),
                conversationState = ChatConversationState(
                    messages = mMessages.mapIndexed { index, message -> message.toUiModel(session, character, mMessages.size - 1 - index) }.asReversed(),
                    inputDraft = inputDraft,
                    expandedThinkBlockIds = expandedThinkBlockIds,
                    editingMessageId = previous?.conversationState?.editingMessageId,
                    editingMessageDraft = previous?.conversationState?.editingMessageDraft.orEmpty(),
                    generationState = generationState,
                ),
                lorebookState = ChatLorebookState(groups, loaded = true, isExpanded = expanded),
                showGenerationParams = previous?.showGenerationParams ?: false,
                dialogState = dialogState,
                generationParams = provider?.let { ChatGenerationParams(it.temperature, it.topP, it.maxTokens, it.contextTokens) },
            ),
        )
    }

    /**
     * Carries the draft, panel, think blocks and dialog forward. generationState falls back to
     * Idle, which is why a finished run leaves Streaming after its refresh.
     */
    private suspend fun refresh() {
        val state = uiStateFlow.value as? ChatUiState.Normal
        refreshUiState(
            sessionId = mSessionId,
            inputDraft = state?.conversationState?.inputDraft.orEmpty(),
            expanded = state?.lorebookState?.isExpanded ?: false,
            expandedThinkBlockIds = state?.conversationState?.expandedThinkBlockIds.orEmpty(),
            dialogState = state?.dialogState ?: ChatDialogState.None,
        )
    }

    /** depth counts from the newest message (0), as the regex scripts' depth bounds do. */
    private fun ChatMessage.toUiModel(session: ChatSession, character: Character, depth: Int): ChatMessageUiModel {
        // The placement follows the message source, so user and assistant messages each get their
        // own scripts.
        val user = source == ChatMessage.Source.User
        val placement = if (user) RegexPlacement.UserInput else RegexPlacement.AiResponse
        val text = mRegexScriptRuntime.run(content, mRegexScripts, placement, RegexExecutionMode.Display, depth).text
        return ChatMessageUiModel(
            id = id.toString(),
            role = if (user) MessageRole.User else MessageRole.Assistant,
            authorName = if (user) session.userName else character.name,
            text = text,
            contentParts = text.toMessageContentParts(id.toString()),
            time = mTimeFormat.format(Date(createdAt)),
            pageCount = 1,
        )
    }

    /**
     * Does nothing unless the state is Normal, so updates made before the first load are dropped.
     */
    private fun update(transform: (ChatUiState.Normal) -> ChatUiState.Normal) {
        (uiStateFlow.value as? ChatUiState.Normal)?.let { setup(transform(it)) }
    }

    private fun ChatUiState.Normal.conversation(transform: ChatConversationState.() -> ChatConversationState) =
        copy(conversationState = conversationState.transform())

    /**
     * A null message shows nothing.
     */
    private fun toast(message: String?) {
        message?.let { tryEmit(AppViewEvent.PopupToastMessage(it)) }
    }

    /**
     * Launches the block through AsyncTask along with the state as it is at the moment of the
     * call.
     */
    private fun async(block: suspend CoroutineScope.() -> Unit) =
        launch(AsyncTask(EmptyCoroutineContext, uiStateFlow.value, block))
}
