/*
 * Drives the story editor: it loads a story's chapters, keeps the open chapter's draft with undo
 * and redo, and saves it against stored revisions. It also streams language-model continuations
 * into the draft and edits the outline, story settings, export and import. Intents enter through
 * handleIntent and fall through handleStructureIntent, handleSettingsIntent and handleFileIntent
 * until one matches; every intent but Init is dropped unless the state is Normal. The draft lives
 * in mSnapshot, mirrored from the editor, while mChapter holds the stored chapter whose
 * contentRevision guards each save and generation commit. mDocument pushes replacement text back
 * to the editor. A mutex serializes saves, and switching to another chapter, generating and
 * leaving first flush the draft and stop if it could not be stored.
 */
package me.telranex.rpclient.feature.storyeditor

import android.content.Context
import android.os.SystemClock
import androidx.annotation.StringRes
import androidx.core.os.bundleOf
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import me.telranex.rpclient.R
import me.telranex.rpclient.feature.llmproviderlist.LLMProviderListActivity
import me.telranex.rpclient.feature.storyeditor.model.StoryChapterDestination
import me.telranex.rpclient.feature.storyeditor.model.StoryChapterDropPosition
import me.telranex.rpclient.feature.storyeditor.model.StoryChapterDropTarget
import me.telranex.rpclient.feature.storyeditor.model.StoryChapterOutlineItem
import me.telranex.rpclient.feature.storyeditor.model.StoryCharacterActivationMode
import me.telranex.rpclient.feature.storyeditor.model.StoryCharacterOptionItem
import me.telranex.rpclient.feature.storyeditor.model.StoryEditorDocument
import me.telranex.rpclient.feature.storyeditor.model.StoryEditorSnapshot
import me.telranex.rpclient.feature.storyeditor.model.StoryExportType
import me.telranex.rpclient.feature.storyeditor.model.StoryLorebookEntryOption
import me.telranex.rpclient.feature.storyeditor.model.StoryLorebookGroupItem
import me.telranex.rpclient.feature.storyeditor.model.StoryStructureTitleTarget
import me.telranex.rpclient.feature.storyeditor.model.StoryVolumeOutlineItem
import me.telranex.rpclient.feature.storyeditor.presentation.StoryEditorContentState
import me.telranex.rpclient.feature.storyeditor.presentation.StoryEditorDialogState
import me.telranex.rpclient.feature.storyeditor.presentation.StoryEditorPageState
import me.telranex.rpclient.feature.storyeditor.presentation.StoryEditorReferenceState
import me.telranex.rpclient.feature.storyeditor.presentation.StoryEditorStructureState
import me.telranex.rpclient.feature.storyeditor.presentation.StoryEditorTopBarState
import me.telranex.rpclient.feature.storyeditor.presentation.StoryEditorUiIntent
import me.telranex.rpclient.feature.storyeditor.presentation.StoryEditorUiState
import me.telranex.rpclient.feature.storyeditor.presentation.StoryEditorViewEvent
import me.telranex.rpclient.feature.storyeditor.presentation.StoryGenerationState
import me.telranex.rpclient.feature.storyeditor.presentation.StorySaveState
import me.telranex.rpclient.feature.toGenerationFailureMessage
import me.telranex.rpclient.feature.worldbooklist.WorldInfoJsonCodec
import me.telranex.rpclient.libs.AppModel
import me.telranex.rpclient.libs.core.AppViewEvent
import me.telranex.rpclient.libs.core.CoreViewModel
import me.telranex.rpclient.libs.llm.LLMProviderSelection
import me.telranex.rpclient.libs.llm.LLMProviderSelectionResolver
import me.telranex.rpclient.libs.llm.LLMProviderUnavailableException
import me.telranex.rpclient.libs.llm.model.LLMStreamEvent
import me.telranex.rpclient.libs.prompt.PromptSettings
import me.telranex.rpclient.libs.room.entity.StoryChapter
import me.telranex.rpclient.libs.room.entity.StoryCharacter
import me.telranex.rpclient.libs.room.repository.CharacterRepository
import me.telranex.rpclient.libs.room.repository.LorebookRepository
import me.telranex.rpclient.libs.room.repository.StoryChapterPlacement
import me.telranex.rpclient.libs.room.repository.StoryCharacterCandidate
import me.telranex.rpclient.libs.story.StoryArchiveCodec
import me.telranex.rpclient.libs.story.StoryArchiveExportArchive
import me.telranex.rpclient.libs.story.StoryArchiveRepository
import me.telranex.rpclient.libs.story.StoryArchiveTextPlan
import me.telranex.rpclient.libs.story.StoryEditTarget
import me.telranex.rpclient.libs.story.StoryImportType
import me.telranex.rpclient.libs.story.StoryOutputSanitizer
import me.telranex.rpclient.libs.story.StoryPromptBudgetException
import me.telranex.rpclient.libs.story.StoryPromptBuildResult
import me.telranex.rpclient.libs.story.StoryPromptBuilder
import me.telranex.rpclient.libs.story.StoryPromptInput
import me.telranex.rpclient.libs.story.StorySummaryPromptBuilder
import me.telranex.rpclient.libs.story.prepareStoryContinuationText
import me.telranex.rpclient.libs.story.saveImport
import me.telranex.rpclient.libs.utils.copyToClipboard
import me.telranex.rpclient.ui.dialog.StoryChapterDestinationOption
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

// No setting holds the story summary instruction yet.
private const val SUMMARY_INSTRUCTION = "Summarize the story so far in at most {{words}} words. " +
    "Keep names, facts, decisions and open threads; update the existing summary with the new text."
/**
 * Delay handed to autoSave from markDirty. Each edit cancels and relaunches the pending job, so
 * only the job from the latest edit in a burst survives.
 */
private const val AUTO_SAVE_DELAY_MS = 1_200L
/**
 * Undo keeps at most this many earlier texts; adding the 101st drops the oldest. Redo has no cap,
 * but any new edit clears it.
 */
private const val UNDO_LIMIT = 100

internal class StoryEditorViewModel :
    CoreViewModel<StoryEditorUiState, StoryEditorUiIntent>(StoryEditorUiState.Loading), KoinComponent {
    internal val mStoryRepository by lazy(StoryRepositoryProvider(this, null, null))
    private val mCharacterRepository by lazy(CharacterRepositoryProvider(this, null, null))
    private val mLorebookRepository by lazy { LorebookRepositoryProvider(this, null, null)() as LorebookRepository }
    private val mSelectionResolver by lazy { LLMProviderSelectionResolverProvider(this, null, null)() as LLMProviderSelectionResolver }
    private val mPromptBuilder by lazy { StoryPromptBuilderProvider(this, null, null)() as StoryPromptBuilder }
    private val mSummaryPromptBuilder by lazy { StorySummaryPromptBuilderProvider(this, null, null)() as StorySummaryPromptBuilder }
    private val mOutputSanitizer by lazy { StoryOutputSanitizerProvider(this, null, null)() as StoryOutputSanitizer }
    private val mArchiveRepository by lazy { StoryArchiveRepositoryProvider(this, null, null)() as StoryArchiveRepository }
    private val mArchiveCodec: StoryArchiveCodec by inject()
    private val mContext: Context by inject()

    private val mDocument = MutableStateFlow(StoryEditorDocument(0, 0, "", 0))
    val documentFlow: StateFlow<StoryEditorDocument> = mDocument

    private var mStoryId = 0L
    /**
     * Set synchronously on the first Init, before its load coroutine runs, so a repeated Init
     * cannot start a second load.
     */
    private var mLoaded = false

    // The current chapter as stored; its contentRevision is the base of the next save.
    private lateinit var mChapter: StoryChapter
    /**
     * The editor's latest reported text and selection. Saves, undo and prompts all read this
     * draft, and preview replacements leave it untouched.
     */
    private var mSnapshot = StoryEditorSnapshot(0, "", 0, 0)
    /**
     * Each undo or redo restore first pushes the current draft onto the opposite stack, so Undo
     * then Redo returns to the same text.
     */
    private val mUndo = ArrayDeque<String>()
    private val mRedo = ArrayDeque<String>()
    /**
     * Held for the whole of saveDraft, so an auto-save and a flush never send overlapping writes
     * against the same base revision.
     */
    private val mSaveMutex = Mutex()
    private var mAutoSaveJob: Job? = null
    private var mGenerationJob: Job? = null
    /**
     * Kept after a failure so that Retry can reuse its target and InsertPartial can splice its
     * partial text. It is cleared when a generation ends or is applied.
     */
    internal var mActiveGeneration: ActiveStoryGeneration? = null
    /**
     * Both pending types are remembered between the intent that opens a picker and the picker's
     * result, since ExportTo and ImportFrom carry only the URI.
     */
    private var mPendingExport = StoryExportType.Txt
    private var mPendingImport = StoryImportType.Text

    /**
     * Null in Loading, NotFound and Finished; update and most handlers do nothing then.
     */
    private val normal get() = uiStateFlow.value as? StoryEditorUiState.Normal

    private inline fun update(block: (StoryEditorUiState.Normal) -> StoryEditorUiState.Normal) {
        normal?.let { setup(block(it)) }
    }

    private fun toast(@StringRes message: Int) = tryEmit(AppViewEvent.PopupToastMessageByResId(message))

    /**
     * True for every non-Idle state, including Failed. So edits, undo, export, summaries and
     * chapter switches stay blocked until the failure is dismissed or its text applied.
     */
    private fun isGenerating() = normal.let { it != null && it.generation != StoryGenerationState.Idle }

    override fun handleIntent(intent: StoryEditorUiIntent) {
        if (intent is StoryEditorUiIntent.Init) {
            // Init comes again after a configuration change; only the first one loads.
            if (!mLoaded) load(intent.storyId).also { mLoaded = true }
            return
        }
        // Everything but Init needs a loaded, unfinished editor.
        val state = normal ?: return
        when (intent) {
            is StoryEditorUiIntent.Init -> Unit
            StoryEditorUiIntent.Back -> back(state)
            StoryEditorUiIntent.Discard -> {
                // Leaves without a flush; the activity finishes once it sees the Finished state.
                mGenerationJob?.cancel()
                setup(StoryEditorUiState.Finished(state))
            }
            StoryEditorUiIntent.DismissDialog -> showDialog(StoryEditorDialogState.None)
            is StoryEditorUiIntent.EditorSnapshotChanged -> onSnapshot(intent.snapshot)
            is StoryEditorUiIntent.ChangeContinuationGuidance -> {
                update { it.copy(content = it.content.copy(continuationGuidance = intent.value)) }
                markDirty()
            }
            // An empty stack yields null, so Undo or Redo with no history does nothing. restore
            // also refuses while a generation is shown.
            StoryEditorUiIntent.Undo -> mUndo.removeLastOrNull()?.let { restore(it, mRedo) }
            StoryEditorUiIntent.Redo -> mRedo.removeLastOrNull()?.let { restore(it, mUndo) }
            StoryEditorUiIntent.CopyDraft -> mContext.copyToClipboard(mSnapshot.content)
            // Rereads the stored chapter. This is the only way out of a save Conflict, since
            // openChapter resets the save state to Saved.
            StoryEditorUiIntent.ReloadSaved -> viewModelScope.launch { reload(mChapter.id) }
            StoryEditorUiIntent.Continue -> startGeneration(null)
            // Reuses the failed attempt's range rather than the current selection; with no kept
            // attempt it does nothing.
            StoryEditorUiIntent.RetryGeneration -> mActiveGeneration?.let { startGeneration(it.target) }
            StoryEditorUiIntent.StopGeneration -> stopGeneration()
            StoryEditorUiIntent.InsertPartial -> {
                // Only a Failed generation has partial text to insert. That text goes through the
                // same revision-checked commit as a finished generation.
                val failed = state.generation as? StoryGenerationState.Failed ?: return
                mActiveGeneration?.let { viewModelScope.launch { applyGeneration(it.copy(partialText = failed.partialText)) } }
            }
            StoryEditorUiIntent.CopyGenerated ->
                (state.generation as? StoryGenerationState.Failed)?.let { mContext.copyToClipboard(it.partialText) }
            StoryEditorUiIntent.DismissGeneration -> endGeneration()
            StoryEditorUiIntent.ToggleReasoningExpanded -> mActiveGeneration?.let {
                mActiveGeneration = it.copy(isReasoningExpanded = !it.isReasoningExpanded)
                updateStreamingStatus(mActiveGeneration!!)
            }
            StoryEditorUiIntent.OpenPromptInspector -> viewModelScope.launch {
                // Builds the prompt for the current selection without sending it. Failures that
                // map to no message show nothing.
                runCatching { buildPrompt(editTarget()) }
                    .onSuccess { showDialog(StoryEditorDialogState.PromptInspector(it.second.inspection)) }
                    .onFailure { failureText(it)?.let { text -> tryEmit(AppViewEvent.PopupToastMessage(text)) } }
            }
            StoryEditorUiIntent.OpenProviderSettings -> tryEmit(AppViewEvent.StartActivity(LLMProviderListActivity::class.java))
            StoryEditorUiIntent.OpenOutline -> showPage(StoryEditorPageState.Outline)
            StoryEditorUiIntent.ClosePage -> showPage(StoryEditorPageState.Editor)
            is StoryEditorUiIntent.SelectChapter -> viewModelScope.launch { selectChapter(intent.chapterId) }
            else -> handleStructureIntent(state, intent)
        }
    }

    private fun handleStructureIntent(state: StoryEditorUiState.Normal, intent: StoryEditorUiIntent) {
        val structure = state.structure
        when (intent) {
            is StoryEditorUiIntent.OpenStructureTitleEditor -> showDialog(
                StoryEditorDialogState.StructureTitleEditor(
                    intent.target,
                    when (val target = intent.target) {
                        is StoryStructureTitleTarget.Volume -> structure.volumes.firstOrNull { it.id == target.volumeId }?.title
                        is StoryStructureTitleTarget.Chapter -> structure.chapters.firstOrNull { it.id == target.chapterId }?.title
                        else -> null
                    }.orEmpty(),
                ),
            )
            is StoryEditorUiIntent.ChangeStructureTitle ->
                (state.dialog as? StoryEditorDialogState.StructureTitleEditor)?.let { showDialog(it.copy(title = intent.value)) }
            StoryEditorUiIntent.ConfirmStructureTitle -> {
                val dialog = state.dialog as? StoryEditorDialogState.StructureTitleEditor ?: return
                // A blank title ends the intent with the dialog still open.
                val title = dialog.title.trim().ifEmpty { return }
                showDialog(StoryEditorDialogState.None)
                viewModelScope.launch {
                    // A non-null result is another chapter to open; null means only the outline
                    // needs rereading.
                    runCatching { commitStructureTitle(dialog, state, title) }
                        .onSuccess { newChapterId -> if (newChapterId != null) selectChapter(newChapterId) else refreshStructure() }
                        .onFailure { toast(R.string.story_structure_update_failed) }
                }
            }
            is StoryEditorUiIntent.DeleteChapter ->
                if (structure.chapters.size > 1) showDialog(StoryEditorDialogState.DeleteChapter(intent.chapterId))
            is StoryEditorUiIntent.DeleteVolume -> showDialog(StoryEditorDialogState.DeleteVolume(intent.volumeId))
            StoryEditorUiIntent.ConfirmDelete -> {
                val dialog = state.dialog
                showDialog(StoryEditorDialogState.None)
                // The dialog is captured before it is closed, since delete must know what was
                // confirmed.
                viewModelScope.launch { delete(dialog, structure) }
            }
            is StoryEditorUiIntent.MoveChapterBy -> {
                val chapter = structure.chapters.firstOrNull { it.id == intent.chapterId } ?: return
                // Position within the chapter's own container, shifted by offset. For example, the
                // second of [A, B, C] with offset -1 gives index 0, so B moves to the front.
                // Out-of-range results are clamped by moved.
                val index = structure.chapters.filter { it.volumeId == chapter.volumeId }.indexOf(chapter) + intent.offset
                commitOrder(structure.moved(chapter.id, chapter.volumeId, index))
            }
            is StoryEditorUiIntent.DropChapter -> update { it.copy(structure = structure.dropped(intent.chapterId, intent.target)) }
            // DropChapter only reorders the outline on screen; this stores whatever order the drag
            // left.
            StoryEditorUiIntent.CommitChapterOrder -> commitOrder(structure)
            is StoryEditorUiIntent.OpenMoveChapter -> {
                val chapter = structure.chapters.firstOrNull { it.id == intent.chapterId } ?: return
                // Ungrouped comes first with a null id, and each option carries its container's
                // chapter count.
                val options = listOf(
                    StoryChapterDestinationOption(null, mContext.getString(R.string.story_ungrouped_chapters), structure.ungroupedChapters.size),
                ) + structure.volumes.map { StoryChapterDestinationOption(it.id, it.title, it.chapters.size) }
                // The current and the selected destination both start at the chapter's present
                // container.
                showDialog(StoryEditorDialogState.MoveChapter(chapter.id, chapter.title, options, chapter.volumeId, chapter.volumeId))
            }
            is StoryEditorUiIntent.SelectMoveDestination ->
                (state.dialog as? StoryEditorDialogState.MoveChapter)?.let { showDialog(it.copy(selectedVolumeId = intent.volumeId)) }
            is StoryEditorUiIntent.MoveChapter -> {
                // Any destination other than a volume means ungrouped. Int.MAX_VALUE is clamped to
                // the end of the target.
                val volumeId = (intent.destination as? StoryChapterDestination.Volume)?.volumeId
                showDialog(StoryEditorDialogState.None)
                commitOrder(structure.moved(intent.chapterId, volumeId, Int.MAX_VALUE))
            }
            else -> handleSettingsIntent(state, intent)
        }
    }

    private fun handleSettingsIntent(state: StoryEditorUiState.Normal, intent: StoryEditorUiIntent) {
        // Settings opens from any page. The other settings intents need the Settings form shown
        // and otherwise fall through to file handling.
        if (intent == StoryEditorUiIntent.OpenSettings) return openSettings()
        val settings = state.page as? StoryEditorPageState.Settings ?: return handleFileIntent(state, intent)
        // Each change rebuilds the form. Cast edits pass through arranged, so selected characters
        // stay first and are numbered 0, 1, 2 and so on.
        fun set(next: StoryEditorPageState.Settings) = showPage(next)
        fun characters(block: (List<StoryCharacterOptionItem>) -> List<StoryCharacterOptionItem>) =
            set(settings.copy(characters = arranged(block(settings.characters))))
        when (intent) {
            StoryEditorUiIntent.SaveSettings -> saveSettings(settings)
            is StoryEditorUiIntent.ChangeMemory -> set(settings.copy(memory = intent.value))
            is StoryEditorUiIntent.ChangeAuthorNote -> set(settings.copy(authorNote = intent.value))
            is StoryEditorUiIntent.ChangeSummary -> set(settings.copy(summary = intent.value))
            StoryEditorUiIntent.SummarizeNow -> summarize(settings)
            StoryEditorUiIntent.ToggleIncludeUserPersona -> set(settings.copy(includeUserPersona = !settings.includeUserPersona))
            is StoryEditorUiIntent.ToggleCharacter -> characters { list ->
                // A newly picked character joins the end of the cast.
                list.map { if (it.id == intent.characterId) it.copy(selected = !it.selected, sortOrder = list.size) else it }
            }
            is StoryEditorUiIntent.SetCharacterActivationMode -> characters { list ->
                list.map { if (it.id == intent.characterId) it.copy(activationMode = intent.mode) else it }
            }
            is StoryEditorUiIntent.MoveCharacter -> characters { list ->
                val cast = list.filter { it.selected }.sortedWith(moveCharacterSortOrderComparator)
                // Swaps sortOrder with the neighbour offset places away in the sorted cast. With
                // no such neighbour the list stays as it is.
                val index = cast.indexOfFirst { it.id == intent.characterId }
                val other = cast.getOrNull(index + intent.offset) ?: return@characters list
                list.map {
                    when (it.id) {
                        intent.characterId -> it.copy(sortOrder = other.sortOrder)
                        other.id -> it.copy(sortOrder = cast[index].sortOrder)
                        else -> it
                    }
                }
            }
            is StoryEditorUiIntent.ReorderCharacter -> characters { list ->
                val cast = list.filter { it.selected }.toMutableList()
                val from = cast.indexOfFirst { it.id == intent.fromId }
                val to = cast.indexOfFirst { it.id == intent.toId }
                if (from < 0 || to < 0) return@characters list
                // Remove, then insert: moving from 0 to 2 in [A, B, C] gives [B, C, A], which is
                // then numbered afresh.
                cast.add(to, cast.removeAt(from))
                cast.mapIndexed { index, item -> item.copy(sortOrder = index) } + list.filterNot { it.selected }
            }
            is StoryEditorUiIntent.ToggleLorebook -> set(
                settings.copy(lorebookGroups = settings.lorebookGroups.map { group ->
                    if (group.lorebookId != intent.lorebookId) return@map group
                    // A book with every entry picked is cleared; otherwise all its entries are picked.
                    val all = group.entries.all { it.selected }
                    group.copy(entries = group.entries.map { it.copy(selected = !all) })
                }),
            )
            is StoryEditorUiIntent.ToggleLorebookEntry -> set(
                settings.copy(lorebookGroups = settings.lorebookGroups.map { group ->
                    group.copy(entries = group.entries.map { if (it.id == intent.entryId) it.copy(selected = !it.selected) else it })
                }),
            )
            else -> handleFileIntent(state, intent)
        }
    }

    private fun handleFileIntent(state: StoryEditorUiState.Normal, intent: StoryEditorUiIntent) {
        when (intent) {
            is StoryEditorUiIntent.Export -> {
                // isGenerating is also true while a failure is shown.
                if (isGenerating()) return toast(R.string.stop_generation_before_exporting)
                mPendingExport = intent.type
                // The suggested file name is the story title plus the type's extension.
                tryEmit(StoryEditorViewEvent.CreateDocument(intent.type, "${state.topBar.title}.${intent.type.extension}"))
            }
            is StoryEditorUiIntent.ExportTo -> viewModelScope.launch {
                // Exports read the store, so the pending auto-save is cancelled and the draft
                // saved first. The export goes ahead even if that save did not succeed.
                mAutoSaveJob?.cancel()
                saveDraft()
                runCatching {
                    val text = when (mPendingExport) {
                        StoryExportType.Txt -> StoryArchiveTextPlan(mArchiveRepository, mStoryId)().toPlainText()
                        StoryExportType.Markdown -> StoryArchiveTextPlan(mArchiveRepository, mStoryId)().toMarkdown()
                        StoryExportType.Archive -> mArchiveCodec.encode(StoryArchiveExportArchive(mArchiveRepository, mStoryId)())
                    }
                    mArchiveRepository.writeText(intent.uri, text)
                }.onSuccess { toast(R.string.story_export_succeeded) }.onFailure { toast(R.string.story_export_failed) }
            }
            is StoryEditorUiIntent.Import -> {
                mPendingImport = intent.type
                tryEmit(StoryEditorViewEvent.OpenDocument(intent.type))
            }
            is StoryEditorUiIntent.ImportFrom -> viewModelScope.launch {
                // The type chosen at Import tells readImport how to parse the file.
                runCatching { mArchiveRepository.readImport(intent.uri, mPendingImport) }
                    .onSuccess { if (it.chapterCount > 0) showDialog(StoryEditorDialogState.ImportPreview(it, it.title)) else toast(R.string.story_import_failed) }
                    .onFailure { toast(R.string.story_import_failed) }
            }
            is StoryEditorUiIntent.ChangeImportTitle ->
                (state.dialog as? StoryEditorDialogState.ImportPreview)?.let { showDialog(it.copy(title = intent.value)) }
            StoryEditorUiIntent.ConfirmImport -> {
                val preview = state.dialog as? StoryEditorDialogState.ImportPreview ?: return
                // A blank title keeps the preview open.
                if (preview.title.isBlank()) return toast(R.string.story_title_required)
                showDialog(StoryEditorDialogState.None)
                viewModelScope.launch {
                    runCatching { mArchiveRepository.saveImport(preview.title, preview.draft) }
                        .onSuccess { tryEmit(AppViewEvent.StartActivity(StoryEditorActivity::class.java, bundleOf(StoryEditorActivity.EXTRA_STORY_ID to it))) }
                        .onFailure { toast(R.string.story_import_failed) }
                }
            }
            else -> Unit
        }
    }

    private fun showDialog(dialog: StoryEditorDialogState) = update { it.copy(dialog = dialog) }

    private fun showPage(page: StoryEditorPageState) = update { it.copy(page = page) }

    // Loading

    private fun load(storyId: Long) = viewModelScope.launch {
        // Set before loadStory, which reads it.
        mStoryId = storyId
        // A missing story, or one without chapters, shows NotFound.
        val loaded = loadStory() ?: return@launch setup(StoryEditorUiState.NotFound)
        val data = loaded.editorData
        // The chapter written last is where the writer left off.
        val chapter = data.chapters.maxBy { it.latestTime }
        // The Normal state must exist before openChapter runs, since update does nothing in any
        // other state.
        setup(
            StoryEditorUiState.Normal(
                storyId,
                StoryEditorTopBarState(data.story.title),
                StoryEditorContentState(chapter.content.length, continuationGuidance = chapter.continuationGuidance),
                structureOf(loaded, chapter.id),
                referencesOf(loaded),
                hasProvider = runCatching { mSelectionResolver.forGlobal() }.isSuccess,
            ),
        )
        openChapter(chapter)
    }

    private suspend fun loadStory(): LoadedStory? {
        // A story with no chapters is treated as missing, which lets load and reload pick a
        // chapter without an empty check.
        val data = mStoryRepository.getEditorData(mStoryId)?.takeIf { it.chapters.isNotEmpty() } ?: return null
        return LoadedStory(data, mStoryRepository.getCharacters(mStoryId).size, mStoryRepository.getWorldInfoStates(mStoryId))
    }

    /**
     * The flags count only memory and author note that are not blank.
     */
    private fun referencesOf(loaded: LoadedStory) = StoryEditorReferenceState(
        loaded.editorData.story.memory.isNotBlank(),
        loaded.editorData.story.authorNote.isNotBlank(),
        loaded.characterCount,
        loaded.worldInfoStates.size,
    )

    private fun structureOf(loaded: LoadedStory, currentChapterId: Long): StoryEditorStructureState {
        val data = loaded.editorData
        val items = data.chapters.map { StoryChapterOutlineItem(it.id, it.title, it.volumeId, it.content.length, it.sortOrder) }
        val volumes = data.volumes.map { volume -> StoryVolumeOutlineItem(volume.id, volume.title, items.filter { it.volumeId == volume.id }) }
        // The flat chapter list is the ungrouped chapters followed by each volume's, in volume
        // order; moved and commitOrder keep this order. currentChapterId must be among the loaded
        // chapters, or first throws.
        return StoryEditorStructureState(
            currentChapterId,
            items.first { it.id == currentChapterId }.title,
            volumes,
            items.filter { it.volumeId == null } + volumes.flatMap { it.chapters },
        )
    }

    private suspend fun refreshStructure() {
        val loaded = loadStory() ?: return
        // If the open chapter is gone from the store, the outline is left as it is.
        val current = mChapter.id.takeIf { id -> loaded.editorData.chapters.any { it.id == id } } ?: return
        update {
            it.copy(
                topBar = it.topBar.copy(title = loaded.editorData.story.title),
                structure = structureOf(loaded, current),
                references = referencesOf(loaded),
            )
        }
    }

    // Editing and saving

    /** Shows a stored chapter with fresh undo history. */
    private fun openChapter(chapter: StoryChapter) {
        // Undo history belongs to one chapter, so switching or reloading drops it.
        mChapter = chapter
        mUndo.clear()
        mRedo.clear()
        update {
            it.copy(
                topBar = it.topBar.copy(saveState = StorySaveState.Saved),
                content = StoryEditorContentState(chapter.content.length, continuationGuidance = chapter.continuationGuidance),
                structure = it.structure.copy(currentChapterId = chapter.id, currentChapterTitle = chapter.title),
                page = StoryEditorPageState.Editor,
            )
        }
        replaceDocument(chapter.content)
    }

    private fun replaceDocument(content: String, cursor: Int = content.length, preview: Boolean = false) {
        // A preview shows text in the editor without making it the draft; the cursor defaults to
        // the end.
        if (!preview) mSnapshot = StoryEditorSnapshot(mChapter.id, content, cursor, cursor)
        // The revision bump makes every replacement differ from the previous value. So the editor
        // receives it even when the text repeats, as when the source is restored after a preview.
        mDocument.value = StoryEditorDocument(mStoryId, mChapter.id, content, mDocument.value.revision + 1)
    }

    private fun onSnapshot(snapshot: StoryEditorSnapshot) {
        // While a generation runs the editor shows its preview, which is no edit.
        if (snapshot.chapterId != mChapter.id || isGenerating()) return
        val previous = mSnapshot
        mSnapshot = snapshot
        // A change of selection alone updates mSnapshot but adds no undo step and does not dirty
        // the draft.
        if (previous.content == snapshot.content) return
        mUndo.addLast(previous.content)
        if (mUndo.size > UNDO_LIMIT) mUndo.removeFirst()
        // A new edit invalidates the redo path.
        mRedo.clear()
        markDirty()
    }

    private fun restore(content: String, other: ArrayDeque<String>) {
        if (isGenerating()) return
        other.addLast(mSnapshot.content)
        replaceDocument(content)
        markDirty()
    }

    /** Schedules a save after a pause; a conflict stays until the saved text is reloaded. */
    private fun markDirty() {
        // A Conflict save state is kept so it stays visible. Character count and undo availability
        // are recomputed from the current stacks.
        update {
            it.copy(
                topBar = if (it.topBar.saveState == StorySaveState.Conflict) it.topBar else it.topBar.copy(saveState = StorySaveState.Unsaved),
                content = it.content.copy(characterCount = mSnapshot.content.length, canUndo = mUndo.isNotEmpty(), canRedo = mRedo.isNotEmpty()),
            )
        }
        mAutoSaveJob?.cancel()
        mAutoSaveJob = viewModelScope.launch { autoSave(AUTO_SAVE_DELAY_MS) }
    }

    private fun saveState(saveState: StorySaveState) = update { it.copy(topBar = it.topBar.copy(saveState = saveState)) }

    internal suspend fun saveDraft() = mSaveMutex.withLock {
        val state = normal ?: return@withLock
        // After a conflict nothing more is written until ReloadSaved opens the stored chapter.
        if (state.topBar.saveState == StorySaveState.Conflict) return@withLock
        val content = mSnapshot.content
        val guidance = state.content.continuationGuidance
        // Nothing changed since the stored version, so the state is marked Saved without a write.
        if (content == mChapter.content && guidance == mChapter.continuationGuidance) return@withLock saveState(StorySaveState.Saved)
        saveState(StorySaveState.Saving)
        // The stored revision is sent as the base. An exception means Failed; a null result means
        // the chapter changed in the store, giving Conflict. Otherwise the new revision becomes
        // the base for the next save.
        val revision = runCatching { mStoryRepository.saveChapterContent(mStoryId, mChapter.id, mChapter.contentRevision, content, guidance) }
            .getOrElse { return@withLock saveState(StorySaveState.Failed) }
            ?: return@withLock saveState(StorySaveState.Conflict)
        // mChapter now mirrors what was written, which may be older than the draft.
        mChapter = mChapter.copy(content = content, continuationGuidance = guidance, contentRevision = revision)
        // Typing during the save leaves the newer text unsaved.
        val latest = mSnapshot.content == content && normal?.content?.continuationGuidance == guidance
        saveState(if (latest) StorySaveState.Saved else StorySaveState.Unsaved)
    }

    /** Saves the draft now; false when it could not be stored. */
    private suspend fun flush(): Boolean {
        mAutoSaveJob?.cancel()
        saveDraft()
        // Only Saved counts: Failed, Conflict, or text typed during the save all return false.
        return normal?.topBar?.saveState == StorySaveState.Saved
    }

    private suspend fun reload(chapterId: Long) {
        val loaded = loadStory() ?: return
        // A chapter missing from the store falls back to the first one.
        val chapter = loaded.editorData.chapters.firstOrNull { it.id == chapterId } ?: loaded.editorData.chapters.first()
        // The outline and references are rebuilt before the chapter opens, so the current chapter
        // id matches.
        update { it.copy(structure = structureOf(loaded, chapter.id), references = referencesOf(loaded)) }
        openChapter(chapter)
    }

    private suspend fun selectChapter(chapterId: Long) {
        if (isGenerating()) return
        // Reselecting the open chapter skips the flush and rereads it from the store.
        if (chapterId != mChapter.id && !flush()) return toast(R.string.story_save_failed)
        reload(chapterId)
    }

    private fun back(state: StoryEditorUiState.Normal) {
        // Back closes the innermost layer first: the dialog, then the page. It then asks about a
        // running generation, and finally flushes and leaves; if the flush fails, a Leave dialog
        // asks instead.
        when {
            state.dialog != StoryEditorDialogState.None -> showDialog(StoryEditorDialogState.None)
            state.page != StoryEditorPageState.Editor -> showPage(StoryEditorPageState.Editor)
            isGenerating() -> showDialog(StoryEditorDialogState.Leave(generation = true))
            else -> viewModelScope.launch {
                if (flush()) setup(StoryEditorUiState.Finished(state)) else showDialog(StoryEditorDialogState.Leave(generation = false))
            }
        }
    }

    // Generation

    private fun editTarget(): StoryEditTarget {
        val length = mSnapshot.content.length
        // Normalizes a backwards or out-of-range selection: start 10 and end 4 in an 8-character
        // text give start 4 and end min(10, 8) = 8.
        val start = minOf(mSnapshot.selectionStart, mSnapshot.selectionEnd).coerceIn(0, length)
        return StoryEditTarget(start, maxOf(mSnapshot.selectionStart, mSnapshot.selectionEnd).coerceIn(start, length))
    }

    private suspend fun buildPrompt(target: StoryEditTarget): Pair<LLMProviderSelection, StoryPromptBuildResult> {
        val selection = mSelectionResolver.forGlobal()
        // Throws if the story is gone; both callers wrap buildPrompt in runCatching.
        val story = requireNotNull(mStoryRepository.getEditorData(mStoryId)).story
        val states = mStoryRepository.getWorldInfoStates(mStoryId)
        // Entries that no longer exist are dropped, and each distinct lorebook is fetched once.
        val entries = states.mapNotNull { mLorebookRepository.getEntryById(it.lorebookEntryId) }
        val candidates = mStoryRepository.getCharacters(mStoryId).mapNotNull { row ->
            mCharacterRepository.getCharacterById(row.characterId)?.let { StoryCharacterCandidate(it, row.activationMode, row.sortOrder) }
        }
        val input = StoryPromptInput(
            story = story,
            chapter = mChapter.copy(continuationGuidance = normal?.content?.continuationGuidance.orEmpty()),
            document = mSnapshot.content,
            target = target,
            candidates = candidates,
            entries = entries,
            lorebooks = entries.map { it.lorebookId }.distinct().mapNotNull { mLorebookRepository.getLorebookById(it) }.associateBy { it.id },
            states = states,
            provider = selection.provider,
            userName = AppModel.userName,
            userDescription = AppModel.userDescription,
            settings = PromptSettings(worldInfoBudgetPercent = AppModel.worldInfoBudgetPercent, worldInfoBudgetCap = AppModel.worldInfoBudgetCap),
            stream = AppModel.streamingEnabled,
        )
        return selection to mPromptBuilder.build(input)
    }

    private fun failureText(error: Throwable): String? = when (error) {
        is StoryPromptBudgetException -> buildString {
            // This yields up to two lines: the required tokens against the budget, then the
            // largest characters if any were named.
            append(mContext.getString(R.string.story_generation_budget, error.requiredTokens, error.promptBudget))
            if (error.largestCharacterNames.isNotEmpty()) {
                append('\n').append(mContext.getString(R.string.story_generation_largest_characters, error.largestCharacterNames.joinToString()))
            }
        }
        else -> error.toGenerationFailureMessage(mContext, R.string.story_generation_failed)
    }

    private fun startGeneration(retryTarget: StoryEditTarget?) {
        val state = normal ?: return
        // Starts only from Idle or after a failure, so a second Continue during a run is ignored.
        if (state.generation !is StoryGenerationState.Idle && state.generation !is StoryGenerationState.Failed) return
        update { it.copy(generation = StoryGenerationState.Preparing) }
        // Cleared so that a failure before streaming has no source text to restore and nothing to
        // retry.
        mActiveGeneration = null
        mGenerationJob = viewModelScope.launch {
            // The draft is stored first, so the base revisions below match the text being
            // continued.
            if (!flush()) return@launch fail(mContext.getString(R.string.story_save_failed_message), "")
            val target = retryTarget ?: editTarget()
            val (selection, result) = runCatching { buildPrompt(target) }.getOrElse { error ->
                if (error is LLMProviderUnavailableException) update { it.copy(hasProvider = false) }
                return@launch fail(failureText(error).orEmpty(), "")
            }
            // The story revision is read after the prompt is built, and the chapter revision comes
            // from the last save. commitGeneration checks both.
            val story = requireNotNull(mStoryRepository.getEditorData(mStoryId)).story
            var active = ActiveStoryGeneration(
                token = Any(),
                provider = selection.provider,
                target = target,
                chapterId = mChapter.id,
                baseStoryRevision = story.revision,
                baseChapterRevision = mChapter.contentRevision,
                sourceContent = mSnapshot.content,
                previousEditedRange = state.content.editedRange,
                previousWorldInfoStates = mStoryRepository.getWorldInfoStates(mStoryId),
                previousWorldInfoGenerationStep = story.worldInfoGenerationStep,
                nextWorldInfoStates = result.nextWorldInfoStates,
                startedAtElapsedRealtime = SystemClock.elapsedRealtime(),
            )
            mActiveGeneration = active
            update { it.copy(hasProvider = true) }
            updateStreamingStatus(active)
            runCatching {
                // Each event passes through collectGenerationEvent, which returns the next active
                // state.
                selection.client.stream(result.request).collect { event: LLMStreamEvent -> active = collectGenerationEvent(active, event) }
            }.onFailure { error ->
                // A stop cancels the collection; the stopper applies what arrived.
                val message = failureText(error) ?: return@launch
                val partial = mActiveGeneration?.partialText.orEmpty()
                return@launch fail(
                    mContext.getString(
                        if (partial.isBlank()) R.string.story_generation_provider_failed_without_partial else R.string.story_generation_provider_failed,
                        message,
                    ),
                    partial,
                )
            }
            // Applies the field when it is set, else the local copy.
            applyGeneration(mActiveGeneration ?: active)
        }
    }

    private fun stopGeneration() {
        val job = mGenerationJob ?: return
        job.cancel()
        viewModelScope.launch {
            // join waits for the cancelled job's own failure handling to finish before deciding.
            // Blank partial text ends the run; anything else is applied.
            job.join()
            val active = mActiveGeneration
            if (active == null || active.partialText.isBlank()) endGeneration() else applyGeneration(active)
        }
    }

    /** Leaves the generation; the editor shows the draft again. */
    private fun endGeneration() {
        // Shown as a preview, so mSnapshot, which a generation never changes, stays the draft.
        mActiveGeneration?.let { replaceDocument(it.sourceContent, preview = true) }
        mActiveGeneration = null
        update { it.copy(generation = StoryGenerationState.Idle) }
    }

    private fun fail(message: String, partialText: String) {
        // The kept mActiveGeneration lets Retry and InsertPartial act on this failure.
        mActiveGeneration?.let { replaceDocument(it.sourceContent, preview = true) }
        update { it.copy(generation = StoryGenerationState.Failed(message, partialText)) }
    }

    /** Splices the generated text into the chapter and stores it, unless the story changed meanwhile. */
    private suspend fun applyGeneration(active: ActiveStoryGeneration) {
        val text = mOutputSanitizer.sanitize(active.partialText)
        // Sanitizing can leave nothing, which counts as a failure.
        if (text.isEmpty()) return fail(mContext.getString(R.string.story_generation_empty), "")
        update { it.copy(generation = StoryGenerationState.Applying) }
        val inserted = prepareStoryContinuationText(active.sourceContent.take(active.target.start), text)
        // The continuation is shaped with the text before the target and then replaces the target
        // range. For source "Hello world" and target 5..11, " world" is replaced.
        val content = active.sourceContent.replaceRange(active.target.start, active.target.end, inserted)
        val guidance = normal?.content?.continuationGuidance.orEmpty()
        // Both base revisions must still match, or null marks a conflict. The world-info step
        // advances by one. Failures keep the sanitized text as the partial text, so it can still
        // be copied.
        val revision = runCatching {
            mStoryRepository.commitGeneration(
                mStoryId, active.chapterId, active.baseStoryRevision, active.baseChapterRevision, content, guidance,
                active.nextWorldInfoStates, active.previousWorldInfoGenerationStep + 1,
            )
        }.getOrElse { return fail(mContext.getString(R.string.story_generation_apply_failed), text) }
            ?: return fail(mContext.getString(R.string.story_generation_conflict), text)
        mChapter = mChapter.copy(content = content, continuationGuidance = guidance, contentRevision = revision)
        // One undo step returns to the text from before the generation.
        mUndo.addLast(active.sourceContent)
        mRedo.clear()
        mActiveGeneration = null
        val range = active.resultTextRange(inserted)
        update {
            it.copy(
                topBar = it.topBar.copy(saveState = StorySaveState.Saved),
                content = it.content.copy(characterCount = content.length, canUndo = true, canRedo = false, editedRange = range),
                generation = StoryGenerationState.Idle,
            )
        }
        // The cursor goes to the end of the inserted range, or to the text end when there is no
        // range.
        replaceDocument(content, range?.end ?: content.length)
    }

    internal fun updateStreamingStatus(active: ActiveStoryGeneration) = update {
        // Reasoning text is passed only while expanded.
        it.copy(generation = active.toStreamingState(if (active.isReasoningExpanded) active.reasoningText else ""))
    }

    internal fun updateStreamingPreview(active: ActiveStoryGeneration) {
        updateStreamingStatus(active)
        // Streamed text is a preview; the draft stays the source until applyGeneration.
        replaceDocument(active.previewContent(), preview = true)
    }

    // Outline

    private suspend fun delete(dialog: StoryEditorDialogState, structure: StoryEditorStructureState) {
        val done = runCatching {
            when (dialog) {
                is StoryEditorDialogState.DeleteChapter -> {
                    // The chapter in the editor is left for another one before it goes.
                    if (dialog.chapterId == mChapter.id) selectChapter(structure.chapters.first { it.id != dialog.chapterId }.id)
                    // The deletion runs only if the editor has left the chapter. If the flush
                    // before switching failed, done is false and nothing is deleted.
                    dialog.chapterId != mChapter.id && mStoryRepository.deleteChapter(mStoryId, dialog.chapterId)
                }
                is StoryEditorDialogState.DeleteVolume -> mStoryRepository.deleteVolume(mStoryId, dialog.volumeId)
                else -> return
            }
        }.getOrDefault(false)
        if (!done) toast(R.string.story_delete_failed)
        // The outline is reread whether or not the delete succeeded.
        refreshStructure()
    }

    private fun commitOrder(structure: StoryEditorStructureState) {
        // The new order shows at once; refreshStructure later replaces it with what the store
        // holds.
        update { it.copy(structure = structure) }
        // Indexes restart at 0 within each container: [U1, V1a, V1b] gives U1 index 0, V1a index 0
        // and V1b index 1.
        val placements = structure.chapters.groupBy { it.volumeId }.flatMap { (volumeId, chapters) ->
            chapters.mapIndexed { index, chapter -> StoryChapterPlacement(chapter.id, volumeId, index) }
        }
        viewModelScope.launch {
            val state = normal ?: return@launch
            val moved = runCatching { mutateStructureChanged(state) { mStoryRepository.moveChapters(it, placements) } }.getOrDefault(false)
            if (!moved) toast(R.string.story_structure_update_failed)
            refreshStructure()
        }
    }

    /** The chapter taken out and put at index (clamped) of the volume's chapters, null for ungrouped. */
    private fun StoryEditorStructureState.moved(chapterId: Long, volumeId: Long?, index: Int): StoryEditorStructureState {
        val chapter = chapters.firstOrNull { it.id == chapterId } ?: return this
        // Container lists without the moved chapter, ungrouped (null) first and then volumes in
        // order, so flattening keeps the outline order.
        val containers = (listOf<Long?>(null) + volumes.map { it.id }).associateWith { id ->
            chapters.filter { it.volumeId == id && it.id != chapterId }.toMutableList()
        }
        // An unknown volume id leaves the structure unchanged.
        val target = containers[volumeId] ?: return this
        // The index is clamped: -1 becomes 0 and Int.MAX_VALUE becomes the end.
        target.add(index.coerceIn(0, target.size), chapter.copy(volumeId = volumeId))
        val placed = containers.mapValues { (_, list) -> list.mapIndexed { order, item -> item.copy(sortOrder = order) } }
        return copy(
            volumes = volumes.map { it.copy(chapters = placed.getValue(it.id)) },
            chapters = placed.values.flatten(),
        )
    }

    private fun StoryEditorStructureState.dropped(chapterId: Long, target: StoryChapterDropTarget): StoryEditorStructureState =
        when (target) {
            is StoryChapterDropTarget.Chapter -> {
                val over = chapters.firstOrNull { it.id == target.chapterId } ?: return this
                val siblings = chapters.filter { it.volumeId == over.volumeId && it.id != chapterId }
                // Dragged down, the chapter goes after the one it crosses; dragged up, before it.
                val after = chapters.indexOfFirst { it.id == chapterId } < chapters.indexOf(over)
                moved(chapterId, over.volumeId, siblings.indexOf(over) + if (after) 1 else 0)
            }
            is StoryChapterDropTarget.Container ->
                moved(chapterId, target.volumeId, if (target.position == StoryChapterDropPosition.Start) 0 else Int.MAX_VALUE)
        }

    // Settings

    private fun openSettings() {
        // A loading page is shown while the form data is read.
        showPage(StoryEditorPageState.LoadingSettings)
        viewModelScope.launch {
            runCatching {
                val story = requireNotNull(mStoryRepository.getEditorData(mStoryId)).story
                val cast = mStoryRepository.getCharacters(mStoryId).associateBy { it.characterId }
                val entryIds = mStoryRepository.getWorldInfoStates(mStoryId).map { it.lorebookEntryId }.toSet()
                // Every character is listed. Those outside the cast are unselected and get
                // Int.MAX_VALUE as sortOrder.
                val characters = mCharacterRepository.getAllCharacters().map { character ->
                    val row = cast[character.id]
                    // A stored activation mode is an enum ordinal; a missing row or an
                    // out-of-range value falls back to Auto. saveSettings writes the ordinal back.
                    StoryCharacterOptionItem(
                        character.id, character.name, row?.sortOrder ?: Int.MAX_VALUE, row != null,
                        StoryCharacterActivationMode.entries.getOrElse(row?.activationMode ?: -1) { StoryCharacterActivationMode.Auto },
                    )
                }
                val groups = mLorebookRepository.getAllLorebooks().map { book ->
                    StoryLorebookGroupItem(book.id, book.name, mLorebookRepository.getEntries(book.id).map {
                        // Unnamed entries are labelled by their keywords, and books with no
                        // entries are left out.
                        StoryLorebookEntryOption(it.id, it.name.ifBlank { WorldInfoJsonCodec.keys(it.keywordsJson).joinToString() }, it.id in entryIds)
                    })
                }.filter { it.entries.isNotEmpty() }
                StoryEditorPageState.Settings(arranged(characters), story.memory, story.authorNote, story.summary, story.includeUserPersona, groups)
            }.onSuccess { showPage(it) }.onFailure {
                toast(R.string.story_settings_load_failed)
                showPage(StoryEditorPageState.Editor)
            }
        }
    }

    /** The cast first, numbered in its order, then the other characters by name. */
    private fun arranged(characters: List<StoryCharacterOptionItem>): List<StoryCharacterOptionItem> =
        characters.filter { it.selected }.sortedWith(normalizeCharacterSortOrderComparator).mapIndexed { index, item -> item.copy(sortOrder = index) } +
            characters.filterNot { it.selected }.sortedWith(characterNameComparator)

    private fun saveSettings(settings: StoryEditorPageState.Settings) = viewModelScope.launch {
        val saved = runCatching {
            val story = requireNotNull(mStoryRepository.getEditorData(mStoryId)).story
            // The cast is saved renumbered from 0 in its sorted order, with the mode as an
            // ordinal. Selected entries from all books go in one set.
            mStoryRepository.updateSettings(
                story.copy(memory = settings.memory, authorNote = settings.authorNote, summary = settings.summary, includeUserPersona = settings.includeUserPersona),
                settings.characters.filter { it.selected }.sortedWith(saveSettingsSortOrderComparator).mapIndexed { index, item ->
                    StoryCharacter(mStoryId, item.id, index, item.activationMode.ordinal)
                },
                settings.lorebookGroups.flatMap { group -> group.entries.filter { it.selected }.map { it.id } }.toSet(),
            )
        }.getOrDefault(false)
        // On failure the form stays open with its edits.
        if (!saved) return@launch toast(R.string.story_settings_save_failed)
        refreshStructure()
        showPage(StoryEditorPageState.Editor)
    }

    /** Writes a new summary of the stored text into the form; Save stores it. */
    private fun summarize(settings: StoryEditorPageState.Settings) {
        if (settings.isSummarizing) return
        if (isGenerating()) return toast(R.string.stop_generation_before_summarizing)
        // Rereads the current page each time, so edits made during the request are kept; it does
        // nothing if the form was closed.
        fun form(block: (StoryEditorPageState.Settings) -> StoryEditorPageState.Settings) =
            (normal?.page as? StoryEditorPageState.Settings)?.let { showPage(block(it)) }
        form { it.copy(isSummarizing = true) }
        toast(R.string.story_summarizing)
        viewModelScope.launch {
            runCatching {
                // The draft is stored first because the summary is built from stored text; the
                // flush result is not checked.
                flush()
                val selection = mSelectionResolver.forSummary(null)
                // The form's summary, saved or not, is what the new summary updates.
                val story = requireNotNull(mStoryRepository.getEditorData(mStoryId)).story.copy(summary = settings.summary)
                val document = StoryArchiveTextPlan(mArchiveRepository, mStoryId)().toPlainText()
                val instruction = SUMMARY_INSTRUCTION.replace("{{words}}", AppModel.summaryWordsLimit.toString())
                val request = mSummaryPromptBuilder.build(story, document, selection.provider, instruction, AppModel.summaryResponseTokens)
                    ?: return@runCatching null
                val text = StringBuilder()
                // Only Delta events are kept, and the whole reply is gathered before the form
                // changes.
                selection.client.stream(request).collect { if (it is LLMStreamEvent.Delta) text.append(it.content) }
                mOutputSanitizer.sanitize(text.toString())
            }.onSuccess { summary ->
                form { it.copy(isSummarizing = false, summary = summary ?: it.summary) }
                toast(if (summary == null) R.string.story_summary_empty_document else R.string.story_summary_updated)
            }.onFailure { error ->
                form { it.copy(isSummarizing = false) }
                // Errors that map to no message show no toast.
                tryEmit(AppViewEvent.PopupToastMessage(error.toGenerationFailureMessage(mContext, R.string.story_summary_failed) ?: return@onFailure))
            }
        }
    }
}

/** The last non-blank line of the reasoning, cut to one short line. */
internal fun String.toReasoningPreview(): String = lineSequence().lastOrNull { it.isNotBlank() }?.trim()?.takeLast(120).orEmpty()
