/*
 * Runs a group chat session: GroupChatViewModel turns each GroupChatUiIntent into a state change,
 * a stored edit or a generation run, and republishes the screen through refreshState after each
 * store action. Sending, continuing, regenerating and picking a speaker all go through generate,
 * which keeps at most one run in mGenerationJob. generateSpeakerReply streams one speaker's reply
 * into a row it creates or reuses, shows the text so far from mStreamingContent, and stores it at
 * the end. mData holds the latest loaded session, and most handlers read from it. Settings edits
 * live only in the settings sheet state until SaveSettings stores them.
 */
package me.telranex.rpclient.feature.groupchat

import android.content.Context
import androidx.lifecycle.viewModelScope
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.telranex.rpclient.R
import me.telranex.rpclient.feature.groupchat.model.GroupChatAvailableCharacterItem
import me.telranex.rpclient.feature.groupchat.model.GroupChatGenerationState
import me.telranex.rpclient.feature.groupchat.model.GroupChatMemberItem
import me.telranex.rpclient.feature.groupchat.model.GroupChatMessageItem
import me.telranex.rpclient.feature.groupchat.model.loadLorebookGroups
import me.telranex.rpclient.feature.groupchat.model.toggleLorebook
import me.telranex.rpclient.feature.groupchat.presentation.GroupChatDialogState
import me.telranex.rpclient.feature.groupchat.presentation.GroupChatSettingsState
import me.telranex.rpclient.feature.groupchat.presentation.GroupChatUiIntent
import me.telranex.rpclient.feature.groupchat.presentation.GroupChatUiState
import me.telranex.rpclient.feature.llmproviderlist.LLMProviderListActivity
import me.telranex.rpclient.feature.toGenerationFailureMessage
import me.telranex.rpclient.libs.AppModel
import me.telranex.rpclient.libs.core.AppViewEvent
import me.telranex.rpclient.libs.core.CoreViewModel
import me.telranex.rpclient.libs.groupchat.GroupChatGenerationMode
import me.telranex.rpclient.libs.groupchat.GroupChatPromptBuildResult
import me.telranex.rpclient.libs.groupchat.GroupChatPromptInput
import me.telranex.rpclient.libs.llm.LLMEmptyResponseException
import me.telranex.rpclient.libs.llm.model.LLMStreamEvent
import me.telranex.rpclient.libs.prompt.PromptSettings
import me.telranex.rpclient.libs.regex.RegexExecutionMode
import me.telranex.rpclient.libs.regex.RegexPlacement
import me.telranex.rpclient.libs.regex.ScopedRegexScript
import me.telranex.rpclient.libs.room.entity.GroupChatMember
import me.telranex.rpclient.libs.room.entity.GroupChatMessage
import me.telranex.rpclient.libs.room.entity.LLMProvider
import me.telranex.rpclient.libs.room.repository.GroupChatData
import me.telranex.rpclient.libs.room.repository.GroupChatMemberData
import me.telranex.rpclient.libs.utils.copyToClipboard
import me.telranex.rpclient.libs.utils.toggle
import me.telranex.rpclient.ui.message.toMessageContentParts
import org.koin.core.component.KoinComponent

// No setting holds the summary instruction yet; {{words}} is the words limit from the settings.
private const val SUMMARY_INSTRUCTION = "Summarize the group chat with {{user}} so far in at most {{words}} words. " +
    "Keep names, facts, decisions and open threads; update the existing summary with the new messages."

/**
 * Starts in Loading, and every state change goes through setup; update and settings only touch a
 * Normal state.
 */
class GroupChatViewModel : CoreViewModel<GroupChatUiState, GroupChatUiIntent>(GroupChatUiState.Loading), KoinComponent {
    /**
     * Each dependency is resolved on first use through its provider.
     */
    internal val mContext: Context by lazy { ContextProvider(this) }
    private val mCharacterRepository by lazy { CharacterRepositoryProvider(this) }
    internal val mGroupChatRepository by lazy { GroupChatRepositoryProvider(this) }
    private val mPromptBuilder by lazy { GroupChatPromptBuilderProvider(this) }
    internal val mSpeakerSelector by lazy { GroupChatSpeakerSelectorProvider(this) }
    private val mSummaryPromptBuilder by lazy { GroupChatSummaryPromptBuilderProvider(this) }
    private val mOutputSanitizer by lazy { GroupChatOutputSanitizerProvider(this) }
    private val mLLMProviderSelectionResolver by lazy { LLMProviderSelectionResolverProvider(this) }
    private val mLLMRepository by lazy { LLMRepositoryProvider(this) }
    private val mLorebookRepository by lazy { LorebookRepositoryProvider(this) }
    private val mRegexScriptRepository by lazy { RegexScriptRepositoryProvider(this) }
    private val mRegexScriptRuntime by lazy { RegexScriptRuntimeProvider(this) }

    /**
     * Message times are shown as hours and minutes in the device locale.
     */
    private val mTimeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
    /**
     * Zero means no session has been loaded yet; init uses it to ignore a repeated Init.
     */
    private var mSessionId = 0L
    /**
     * Set by refreshState; the handlers read this cached copy rather than the database.
     */
    private var mData: GroupChatData? = null
    /**
     * Regex scripts active for the current members. They are refreshed along with mData and
     * applied to user input, streamed replies and displayed messages.
     */
    private var mRegexScripts: List<ScopedRegexScript> = emptyList()
    /**
     * The running generation, if any; isGenerating checks whether it is still active.
     */
    private var mGenerationJob: Job? = null

    // The reply being streamed: its row and the text so far (for a continuation, the old text first).
    private var mStreamingMessageId: Long? = null
    private var mStreamingContent = ""

    override fun handleIntent(intent: GroupChatUiIntent) {
        // State and data are read once here, so each branch sees the values from before its own
        // updates.
        val state = uiStateFlow.value as? GroupChatUiState.Normal
        val data = mData
        when (intent) {
            is GroupChatUiIntent.Init -> init(intent.sessionId)
            // Back closes an open settings sheet first.
            GroupChatUiIntent.Back -> if (state?.dialogState is GroupChatDialogState.Settings) {
                update { it.copy(dialogState = GroupChatDialogState.None) }
            } else {
                stopGeneration()
                setup(GroupChatUiState.Finished)
            }
            // A blank draft sends nothing and stays in the field.
            GroupChatUiIntent.SendMessage -> state?.inputDraft?.takeIf { it.isNotBlank() }?.let(::send)
            GroupChatUiIntent.ContinueLast -> {
                // Continue only works when the newest message is a character reply. The run then
                // picks just that reply's speaker, so if that character has left the cast, no one
                // replies.
                val last = data?.messages?.lastOrNull()?.takeIf { it.source == GroupChatMessage.Source.Character }
                    ?: return toast(R.string.no_latest_assistant_reply_to_continue)
                generate(GroupChatGenerationMode.Continue) { it.members.filter { member -> member.character.id == last.speakerCharacterId } }
            }
            // Other screens may have changed the characters or the providers.
            GroupChatUiIntent.Resume -> if (state != null && !isGenerating()) viewModelScope.launch { refreshState(state.generationState) }
            GroupChatUiIntent.StopGeneration -> stopGeneration()
            is GroupChatUiIntent.ChangeInputDraft -> update { it.copy(inputDraft = intent.value) }
            is GroupChatUiIntent.SelectSpeaker -> {
                // The speaker picker closes first; select is then asked for that character with
                // the manual flag set.
                update { it.copy(dialogState = GroupChatDialogState.None) }
                generate { select(it, manualTrigger = true, characterId = intent.characterId) }
            }
            is GroupChatUiIntent.StartEditMessage -> data?.messages?.firstOrNull { it.id == intent.messageId }?.let { message ->
                update { it.copy(editingMessageId = message.id, editingDraft = message.content) }
            }
            is GroupChatUiIntent.ChangeEditingMessageDraft -> update { it.copy(editingDraft = intent.value) }
            GroupChatUiIntent.CancelEditingMessage -> update { it.copy(editingMessageId = null, editingDraft = "") }
            GroupChatUiIntent.SaveEditingMessage -> {
                // Nothing happens unless a message is being edited.
                val id = state?.editingMessageId ?: return
                // The draft read below comes from state, which was captured before this update
                // clears it.
                update { it.copy(editingMessageId = null, editingDraft = "") }
                // A blank edit is not stored.
                if (state.editingDraft.isNotBlank()) async { mGroupChatRepository.updateMessageContent(id, state.editingDraft) }
            }
            is GroupChatUiIntent.CopyMessage -> data?.messages?.firstOrNull { it.id == intent.messageId }?.let { mContext.copyToClipboard(it.content) }
            is GroupChatUiIntent.RegenerateMessage -> regenerate(intent.messageId)
            is GroupChatUiIntent.DeleteMessageClick -> if (isGenerating()) toast(R.string.stop_generation_before_deleting_message)
            else update { it.copy(dialogState = GroupChatDialogState.DeleteMessage(intent.messageId)) }
            // Only a delete dialog can be confirmed. The dialog closes before the row is removed
            // and the screen reloaded.
            GroupChatUiIntent.ConfirmDeleteMessage -> (state?.dialogState as? GroupChatDialogState.DeleteMessage)?.let { dialog ->
                update { it.copy(dialogState = GroupChatDialogState.None) }
                async { mGroupChatRepository.deleteMessage(dialog.messageId) }
            }
            GroupChatUiIntent.DeleteSessionClick -> if (isGenerating()) toast(R.string.stop_generation_before_deleting)
            else update { it.copy(dialogState = GroupChatDialogState.DeleteSession) }
            // The session is deleted first; Finished then tells the activity to close.
            GroupChatUiIntent.ConfirmDeleteSession -> viewModelScope.launch {
                mGroupChatRepository.deleteSession(mSessionId)
                setup(GroupChatUiState.Finished)
            }
            is GroupChatUiIntent.ToggleThinkBlock -> update { it.copy(expandedThinkBlockIds = it.expandedThinkBlockIds.toggle(intent.blockId)) }
            // The sheet is built from the cached data after loading characters and world books.
            GroupChatUiIntent.OpenSettings -> if (data != null) viewModelScope.launch { openSettings(data) }
            GroupChatUiIntent.CloseSettings, GroupChatUiIntent.DismissDialog -> update { it.copy(dialogState = GroupChatDialogState.None) }
            GroupChatUiIntent.SaveSettings -> saveSettings()
            GroupChatUiIntent.OpenProviderSettings -> tryEmit(AppViewEvent.StartActivity(LLMProviderListActivity::class.java))
            // The inspector builds the prompt the next reply would get, without sending it.
            GroupChatUiIntent.OpenPromptInspector -> if (data != null) viewModelScope.launch {
                runCatching {
                    // The speaker is the first one select would pick, or else the first unmuted
                    // member. With neither, first throws and the failure path handles it.
                    val speaker = select(data, manualTrigger = true).firstOrNull() ?: data.members.first { !it.relation.muted }
                    buildPrompt(data, speaker, GroupChatGenerationMode.Normal, mLLMProviderSelectionResolver.forCharacter(speaker.character.id).provider)
                }.onSuccess { built -> update { it.copy(dialogState = GroupChatDialogState.PromptInspector(built.inspection)) } }
                    .onFailure { it.toGenerationFailureMessage(mContext, R.string.prompt_inspector_unavailable)?.let(::toast) }
            }
            is GroupChatUiIntent.CopyPromptItem -> mContext.copyToClipboard(intent.text)
            is GroupChatUiIntent.ChangeTitle -> settings { copy(title = intent.value) }
            is GroupChatUiIntent.ChangeScenario -> settings { copy(scenario = intent.value) }
            is GroupChatUiIntent.ChangeSystemPrompt -> settings { copy(systemPrompt = intent.value) }
            is GroupChatUiIntent.ToggleIncludeMutedCards -> settings { copy(includeMutedCards = intent.enabled) }
            is GroupChatUiIntent.SelectCharacterCardMode -> settings { copy(characterCardMode = intent.mode) }
            is GroupChatUiIntent.SelectActivationStrategy -> settings { copy(activationStrategy = intent.strategy) }
            is GroupChatUiIntent.ToggleAutoMode -> settings { copy(autoModeEnabled = intent.enabled) }
            is GroupChatUiIntent.ChangeNewGroupChatPrompt -> settings { copy(newGroupChatPrompt = intent.value) }
            is GroupChatUiIntent.ChangeGroupNudgePrompt -> settings { copy(groupNudgePrompt = intent.value) }
            is GroupChatUiIntent.ToggleAllowSelfResponses -> settings { copy(allowSelfResponses = intent.enabled) }
            is GroupChatUiIntent.ToggleTrimOtherSpeakers -> settings { copy(trimOtherSpeakers = intent.enabled) }
            is GroupChatUiIntent.ChangeUserNote -> settings { copy(userNote = intent.value) }
            is GroupChatUiIntent.ChangeSummary -> settings { copy(summary = intent.value) }
            is GroupChatUiIntent.ToggleAutoSummaryPaused -> settings { copy(autoSummaryPaused = intent.paused) }
            is GroupChatUiIntent.ToggleLorebook -> settings { copy(selectedLorebookEntryIds = selectedLorebookEntryIds.toggleLorebook(lorebookGroups, intent.lorebookId)) }
            is GroupChatUiIntent.ToggleLorebookEntry -> settings { copy(selectedLorebookEntryIds = selectedLorebookEntryIds.toggle(intent.entryId)) }
            is GroupChatUiIntent.ChangeLorebookQuery -> settings { copy(lorebookQuery = intent.value) }
            is GroupChatUiIntent.AddMember -> saveMembers { it + GroupChatMember(mSessionId, intent.characterId, it.size, false) }
            is GroupChatUiIntent.RemoveMember -> saveMembers { members -> members.filter { it.characterId != intent.characterId } }
            is GroupChatUiIntent.ToggleMemberMuted -> saveMembers { members ->
                members.map { if (it.characterId == intent.characterId) it.copy(muted = !it.muted) else it }
            }
            is GroupChatUiIntent.MoveMember -> saveMembers { members ->
                val from = members.indexOfFirst { it.characterId == intent.characterId }
                // For members A, B, C, moving B by +5: the target index is coerced to 0..2 before
                // the removal, so it is 2. Removing B leaves A, C, and adding at 2 appends, giving
                // A, C, B. Moving B by -1 gives B, A, C. An unknown character leaves the list as
                // it is.
                if (from < 0) members else members.toMutableList().apply { add((from + intent.offset).coerceIn(0, lastIndex), removeAt(from)) }
            }
            is GroupChatUiIntent.ReorderMember -> settings {
                // Reordering only changes the sheet's list; CommitMemberOrder stores it.
                val from = members.indexOfFirst { it.id == intent.fromCharacterId }
                val to = members.indexOfFirst { it.id == intent.toCharacterId }
                // The target index is taken before the removal. Dragging A onto C in A, B, C
                // removes A to leave B, C, then inserts at 2, giving B, C, A.
                if (from < 0 || to < 0) this else copy(members = members.toMutableList().apply { add(to, removeAt(from)) })
            }
            GroupChatUiIntent.CommitMemberOrder -> {
                // The stored cast is sorted by each member's place in the sheet's list; a member
                // missing from that list gets -1 and sorts first.
                val order = (state?.dialogState as? GroupChatDialogState.Settings)?.settings?.members?.map { it.id } ?: return
                saveMembers { members -> members.sortedBy { order.indexOf(it.characterId) } }
            }
            // The summary actions mark the sheet busy and report by toast whether anything
            // changed.
            GroupChatUiIntent.SummarizeNow -> if (isGenerating()) toast(R.string.stop_generation_before_summarizing) else summaryAction {
                toast(if (summarize(mSessionId)) R.string.summary_updated else R.string.no_unsummarized_messages)
            }
            GroupChatUiIntent.RestorePreviousSummary -> summaryAction {
                // restored is null when there is no current summary or restorePreviousSummary
                // returns null; both cases show no_previous_summary.
                val restored = mGroupChatRepository.getGroupChatData(mSessionId)?.summary?.let { mGroupChatRepository.restorePreviousSummary(it) }
                toast(if (restored != null) R.string.summary_restored else R.string.no_previous_summary)
            }
        }
    }

    private fun init(sessionId: String?) {
        // A recreated activity sends Init again to the same view model.
        if (uiStateFlow.value != GroupChatUiState.Loading || mSessionId != 0L) return
        // A missing or non-numeric id shows NotFound and leaves mSessionId at zero.
        mSessionId = sessionId?.toLongOrNull() ?: return setup(GroupChatUiState.NotFound)
        viewModelScope.launch { refreshState(GroupChatGenerationState.Idle) }
    }

    private fun send(text: String) {
        // The draft is cleared at once, before the message is stored.
        update { it.copy(inputDraft = "") }
        // The user text passes through the user-input regex scripts and is stored before the
        // reload inside generate, so select then sees it as the latest message.
        generate(before = {
            val input = mRegexScriptRuntime.run(text, mRegexScripts, RegexPlacement.UserInput, RegexExecutionMode.Direct, 0).text
            mGroupChatRepository.createMessage(
                GroupChatMessage(
                    sessionId = mSessionId, createTime = System.currentTimeMillis(), source = GroupChatMessage.Source.User, content = input,
                    speakerCharacterId = null, speakerNameSnapshot = mData?.session?.userName.orEmpty(), generationBatchId = null,
                ),
            )
        }) { select(it, manualTrigger = false) }
    }

    /** Only the latest reply is regenerated: it is dropped and its speaker replies again. */
    private fun regenerate(messageId: Long) {
        val last = mData?.messages?.lastOrNull()
        if (last?.id != messageId || last.source != GroupChatMessage.Source.Character) return toast(R.string.only_latest_assistant_reply_regenerate)
        // The old reply is deleted inside the run, and its speaker is taken from last, which was
        // read before the deletion.
        generate(before = { mGroupChatRepository.deleteMessage(messageId) }) { data ->
            data.members.filter { it.character.id == last.speakerCharacterId }
        }
    }

    /**
     * userText is the content of the newest message that isn't a system one, or empty when there
     * is none.
     */
    private fun select(data: GroupChatData, manualTrigger: Boolean, characterId: Long? = null) = mSpeakerSelector.select(
        session = data.session,
        members = data.members,
        messages = data.messages,
        userText = data.messages.lastOrNull { it.source != GroupChatMessage.Source.System }?.content.orEmpty(),
        manualTrigger = manualTrigger,
        groupChatMemberId = characterId,
    )

    /** Runs before, then lets the speakers that pick chooses reply in turn, unless a run is going on. */
    private fun generate(
        mode: GroupChatGenerationMode = GroupChatGenerationMode.Normal,
        before: suspend () -> Unit = {},
        pick: (GroupChatData) -> List<GroupChatMemberData>,
    ) {
        // A request made during a run is dropped without notice.
        if (isGenerating()) return
        mGenerationJob = viewModelScope.launch {
            // before runs inside the job, so stopping the run also cancels it. The data is
            // reloaded afterward, so pick sees its effect.
            before()
            val data = mGroupChatRepository.getGroupChatData(mSessionId) ?: return@launch
            // One random batch id is made per run and passed to runGeneration.
            runGeneration(pick(data), mode, mSessionId, UUID.randomUUID().toString())
        }
    }

    private fun isGenerating() = mGenerationJob?.isActive == true

    /** A stopped run keeps what was streamed so far; a reply with no text yet is dropped. */
    private fun stopGeneration() {
        // With no job ever started, there is nothing to stop.
        val job = mGenerationJob ?: return
        viewModelScope.launch {
            // NonCancellable lets the wait, the save of the partial reply and the reload finish
            // even if this coroutine is cancelled. cancelAndJoin waits until the run has ended
            // before the streamed text is stored.
            withContext(NonCancellable) {
                job.cancelAndJoin()
                persistOrDeleteStreamingMessage()
                refreshState(GroupChatGenerationState.Idle)
            }
        }
    }

    /**
     * Produces one speaker's reply: it publishes progress, builds the prompt for that speaker's
     * provider, streams into a message row and stores the cleaned text. It fails with
     * IllegalStateException if the session is gone.
     */
    internal suspend fun generateSpeakerReply(
        sessionId: Long,
        speaker: GroupChatMemberData,
        generationBatchId: String,
        speakerIndex: Int,
        speakerCount: Int,
        generationMode: GroupChatGenerationMode,
    ) {
        val progress = GroupChatGenerationState.Generating(speaker.character.name, speakerIndex, speakerCount)
        // Progress is published before the prompt is built, and again once the reply row exists,
        // so the new row shows up as streaming.
        refreshState(progress)
        val selection = mLLMProviderSelectionResolver.forCharacter(speaker.character.id)
        val data = checkNotNull(mGroupChatRepository.getGroupChatData(sessionId))
        val built = buildPrompt(data, speaker, generationMode, selection.provider)
        if (AppModel.worldInfoOverflowAlert && built.inspection.worldInfoOverflowed) {
            toast(R.string.world_info_budget_overflow_warning)
        }
        // In Continue mode the newest message is extended; its text becomes base and the stream is
        // appended after it.
        val target = data.messages.lastOrNull()?.takeIf { generationMode == GroupChatGenerationMode.Continue }
        val base = target?.content.orEmpty()
        mStreamingContent = base
        // Otherwise an empty character row is created at once, tagged with the batch id, so the
        // stream has a row to fill.
        mStreamingMessageId = target?.id ?: mGroupChatRepository.createMessage(
            GroupChatMessage(
                sessionId = sessionId, createTime = System.currentTimeMillis(), source = GroupChatMessage.Source.Character, content = "",
                speakerCharacterId = speaker.character.id, speakerNameSnapshot = speaker.character.name, generationBatchId = generationBatchId,
            ),
        )
        refreshState(progress)
        // Only Delta events are used; each one appends to the text and redraws just the streaming
        // row.
        selection.client.stream(built.request).collect { event ->
            if (event is LLMStreamEvent.Delta) {
                mStreamingContent += event.content
                update { state -> state.copy(messages = state.messages.map { if (it.id == mStreamingMessageId) streamingItem(it) else it }) }
            }
        }
        // The response regex scripts see only the new text, not base.
        val generated = mRegexScriptRuntime.run(mStreamingContent.substring(base.length), mRegexScripts, RegexPlacement.AiResponse, RegexExecutionMode.Direct, 0).text
        val text = mOutputSanitizer.sanitize(
            generated, speaker.character.name, data.members.map { it.character.name }.filter { it != speaker.character.name } + data.session.userName,
            data.session.trimOtherSpeakers,
        )
        // Base and new text are joined with one space, and blank parts are dropped. Base "She
        // nods." and text "Then leaves." give "She nods. Then leaves."; a blank text leaves just
        // base.
        mStreamingContent = listOf(base, text).filter { it.isNotBlank() }.joinToString(" ")
        persistOrDeleteStreamingMessage()
        // The prompt's world-info state is stored on the session after the reply.
        mGroupChatRepository.getSessionById(sessionId)?.let { mGroupChatRepository.updateSession(it.copy(worldInfoStateJson = built.worldInfoStateJson)) }
    }

    /** Stores the streamed text of the active reply, or drops its row when there is none. */
    internal suspend fun persistOrDeleteStreamingMessage() {
        val id = mStreamingMessageId ?: return
        // The id is cleared before the store, so a later call does nothing until a new reply
        // starts, and refreshState stops treating the row as streaming.
        mStreamingMessageId = null
        persistOrDeleteStreamingMessage(mStreamingContent.isNotBlank(), this, id, mStreamingContent)
    }

    private suspend fun buildPrompt(data: GroupChatData, speaker: GroupChatMemberData, mode: GroupChatGenerationMode, provider: LLMProvider): GroupChatPromptBuildResult {
        // All entries of all world books are loaded, and only those whose ids the session has
        // selected go into the prompt input.
        val ids = mGroupChatRepository.getLorebookEntryIds(data.session)
        val lorebooks = mLorebookRepository.getAllLorebooks().associateBy { it.id }
        return mPromptBuilder.build(
            GroupChatPromptInput(
                data = data, speaker = speaker, mode = mode, provider = provider,
                entries = lorebooks.keys.flatMap { mLorebookRepository.getEntries(it) }.filter { it.id in ids },
                lorebooks = lorebooks, settings = PromptSettings.fromAppModel(), stream = AppModel.streamingEnabled,
            ),
        )
    }

    /** Summarizes when the settings ask for it, the session is not paused and enough messages are new. */
    internal suspend fun maybeAutoSummarize(sessionId: Long) {
        val data = mGroupChatRepository.getGroupChatData(sessionId) ?: return
        if (!AppModel.autoSummaryEnabled || data.session.autoSummaryPaused) return
        // A message counts as new when its id is above the one the current summary covers, or
        // above zero when there is no summary. With coverage 40, ids 41 to 49 and a trigger count
        // of 10, nine are new and nothing happens.
        val covered = data.summary?.coveredMessageId ?: 0
        if (data.messages.count { it.id > covered } < AppModel.summaryTriggerMessageCount) return
        // Failures end in a toast instead of reaching the caller.
        runCatching { summarize(sessionId) }.onFailure { it.toGenerationFailureMessage(mContext, R.string.summary_failed)?.let(::toast) }
    }

    /** Stores a new summary of the messages after the latest one; false when there is nothing to summarize. */
    private suspend fun summarize(sessionId: Long): Boolean {
        val data = checkNotNull(mGroupChatRepository.getGroupChatData(sessionId))
        val selection = mLLMProviderSelectionResolver.forSummary(null)
        // build returning null means there is nothing to summarize, and the method returns false.
        val built = mSummaryPromptBuilder.build(
            data, selection.provider, SUMMARY_INSTRUCTION.replace("{{words}}", AppModel.summaryWordsLimit.toString()),
            AppModel.summaryMaxMessagesPerRequest, AppModel.summaryResponseTokens,
        ) ?: return false
        // The whole stream is gathered before saving. Only Delta text counts and it is trimmed; an
        // empty result throws LLMEmptyResponseException.
        val text = selection.client.stream(built.request).filterIsInstance<LLMStreamEvent.Delta>().toList().joinToString("") { it.content }.trim()
        if (text.isBlank()) throw LLMEmptyResponseException()
        // The summary records the last message it covers, which maybeAutoSummarize uses to count
        // new messages.
        mGroupChatRepository.saveSummary(sessionId, text, built.coveredUntilMessageId)
        return true
    }

    /** Runs a summary action with the sheet marked busy, then shows the latest summary in it. */
    private fun summaryAction(block: suspend () -> Unit) {
        // The busy flag is only set when the settings sheet is open, since settings leaves other
        // states alone.
        settings { copy(isSummarizing = true) }
        viewModelScope.launch {
            runCatching { block() }.onFailure { it.toGenerationFailureMessage(mContext, R.string.summary_failed)?.let(::toast) }
            // Whether the action succeeded or failed, the sheet then shows the stored summary and
            // the busy flag is cleared.
            val summary = mGroupChatRepository.getGroupChatData(mSessionId)?.summary?.content.orEmpty()
            settings { copy(summary = summary, isSummarizing = false) }
        }
    }

    /**
     * Reloads the session and publishes it with this generation state; the streamed text stands in
     * for the stored one of the active reply, and an open settings sheet gets the stored cast.
     */
    internal suspend fun refreshState(state: GroupChatGenerationState) {
        // A session that no longer exists turns the screen into NotFound.
        val data = mGroupChatRepository.getGroupChatData(mSessionId) ?: return setup(GroupChatUiState.NotFound)
        mData = data
        // Scripts are reloaded for the current members before any message is displayed with them.
        mRegexScripts = mRegexScriptRepository.getActiveScripts(data.members.map { it.character.id })
        val members = data.members.map { GroupChatMemberItem(it.character.id, it.character.name, it.character.description, it.relation.muted) }
        val ids = members.map { it.id }.toSet()
        // Fields not set below, such as the draft, the editing state and the expanded blocks,
        // carry over from the previous Normal state.
        val previous = uiStateFlow.value as? GroupChatUiState.Normal ?: GroupChatUiState.Normal(mSessionId)
        // An open settings sheet gets the stored cast and fresh membership flags, but keeps its
        // other unsaved edits.
        val dialog = previous.dialogState.let { dialog ->
            if (dialog !is GroupChatDialogState.Settings) dialog
            else GroupChatDialogState.Settings(
                dialog.settings.copy(members = members, availableCharacters = dialog.settings.availableCharacters.map { it.copy(alreadyMember = it.id in ids) }),
            )
        }
        setup(
            previous.copy(
                title = data.session.title,
                messages = data.messages.mapIndexed { index, message ->
                    val text = mRegexScriptRuntime.run(
                        message.content, mRegexScripts,
                        if (message.source == GroupChatMessage.Source.User) RegexPlacement.UserInput else RegexPlacement.AiResponse,
                        RegexExecutionMode.Display, data.messages.lastIndex - index,
                    ).text
                    val item = GroupChatMessageItem(message.id, message.source, message.speakerNameSnapshot, text, time = mTimeFormat.format(Date(message.createTime)))
                    if (message.id == mStreamingMessageId) streamingItem(item) else item
                },
                members = members,
                generationState = state,
                hasProvider = mLLMRepository.getEnabledProviders().isNotEmpty(),
                dialogState = dialog,
            ),
        )
    }

    /**
     * The content parts are rebuilt from the streamed text, keyed by the message id.
     */
    private fun streamingItem(item: GroupChatMessageItem) =
        item.copy(content = mStreamingContent, parts = mStreamingContent.toMessageContentParts(item.id.toString()), isStreaming = true)

    private suspend fun openSettings(data: GroupChatData) {
        val session = data.session
        val ids = data.members.map { it.character.id }.toSet()
        // The sheet starts from the stored session; its member list is copied from the screen
        // state, not reloaded.
        val settings = GroupChatSettingsState(
            title = session.title, scenario = session.scenario, systemPrompt = session.systemPromptOverride,
            newGroupChatPrompt = session.newGroupChatPromptOverride, groupNudgePrompt = session.groupNudgePromptOverride,
            userNote = session.userNote, includeMutedCards = session.includeMutedCards, characterCardMode = session.characterCardMode,
            activationStrategy = session.activationStrategy, autoModeEnabled = session.autoModeEnabled,
            allowSelfResponses = session.allowSelfResponses, trimOtherSpeakers = session.trimOtherSpeakers,
            autoSummaryPaused = session.autoSummaryPaused, summary = data.summary?.content.orEmpty(),
            members = (uiStateFlow.value as? GroupChatUiState.Normal)?.members.orEmpty(),
            availableCharacters = mCharacterRepository.getAllCharacters().map { GroupChatAvailableCharacterItem(it.id, it.name, it.id in ids) },
            lorebookGroups = mLorebookRepository.loadLorebookGroups(),
            selectedLorebookEntryIds = mGroupChatRepository.getLorebookEntryIds(session),
        )
        update { it.copy(dialogState = GroupChatDialogState.Settings(settings)) }
    }

    private fun saveSettings() {
        val settings = ((uiStateFlow.value as? GroupChatUiState.Normal)?.dialogState as? GroupChatDialogState.Settings)?.settings ?: return
        // The sheet closes at once; storing happens in the background, and then the screen
        // reloads.
        update { it.copy(dialogState = GroupChatDialogState.None) }
        async {
            val data = checkNotNull(mGroupChatRepository.getGroupChatData(mSessionId))
            // A title that trims to empty keeps the stored one; all other fields are taken as
            // edited.
            val session = data.session.copy(
                title = settings.title.trim().ifEmpty { data.session.title }, scenario = settings.scenario,
                systemPromptOverride = settings.systemPrompt, newGroupChatPromptOverride = settings.newGroupChatPrompt,
                groupNudgePromptOverride = settings.groupNudgePrompt, userNote = settings.userNote,
                includeMutedCards = settings.includeMutedCards, characterCardMode = settings.characterCardMode,
                activationStrategy = settings.activationStrategy, autoModeEnabled = settings.autoModeEnabled,
                allowSelfResponses = settings.allowSelfResponses, trimOtherSpeakers = settings.trimOtherSpeakers,
                autoSummaryPaused = settings.autoSummaryPaused,
            )
            mGroupChatRepository.updateSession(mGroupChatRepository.withLorebookEntryIds(session, settings.selectedLorebookEntryIds))
            // An edited summary replaces the latest one; a first one covers every message so far.
            if (settings.summary != data.summary?.content.orEmpty()) {
                // When the text has changed, an existing summary gets the new content. Without
                // one, a new summary covers up to the newest message; with no messages, nothing is
                // stored.
                data.summary?.let { mGroupChatRepository.updateSummary(it.copy(content = settings.summary)) }
                    ?: data.messages.lastOrNull()?.let { mGroupChatRepository.saveSummary(mSessionId, settings.summary, it.id) }
            }
        }
    }

    /** Stores the cast transform makes of the stored one, in its order; at least one member must stay unmuted. */
    private fun saveMembers(transform: (List<GroupChatMember>) -> List<GroupChatMember>) {
        val current = mData?.members?.map { it.relation } ?: return
        // Sort orders are renumbered from each member's position in the result, so AddMember's
        // order value is replaced here too.
        val next = transform(current).mapIndexed { index, member -> member.copy(sortOrder = index) }
        // A result with no unmuted member, including an empty one, is refused with a toast and not
        // stored.
        if (next.none { !it.muted }) return toast(R.string.group_chat_keep_one_active_member)
        async { mGroupChatRepository.saveMembers(mSessionId, next) }
    }

    /**
     * Only changes an open settings sheet; in any other dialog state the state is left as it was.
     */
    private fun settings(transform: GroupChatSettingsState.() -> GroupChatSettingsState) = update { state ->
        (state.dialogState as? GroupChatDialogState.Settings)?.let { state.copy(dialogState = GroupChatDialogState.Settings(it.settings.transform())) } ?: state
    }

    /**
     * Ignored unless the state is Normal.
     */
    private fun update(transform: (GroupChatUiState.Normal) -> GroupChatUiState.Normal) {
        (uiStateFlow.value as? GroupChatUiState.Normal)?.let { setup(transform(it)) }
    }

    /** Runs a store action, then reloads the screen. */
    private fun async(block: suspend () -> Unit) = viewModelScope.launch {
        block()
        // The reload keeps the generation state currently shown, or Idle outside Normal.
        refreshState((uiStateFlow.value as? GroupChatUiState.Normal)?.generationState ?: GroupChatGenerationState.Idle)
    }

    /**
     * Two overloads: one shows the given text, the other a string resource id.
     */
    private fun toast(message: String) = tryEmit(AppViewEvent.PopupToastMessage(message))

    private fun toast(message: Int) = tryEmit(AppViewEvent.PopupToastMessageByResId(message))
}
