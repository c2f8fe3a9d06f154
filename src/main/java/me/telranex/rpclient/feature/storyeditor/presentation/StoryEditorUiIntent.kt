/*
 * Lists every action the story editor screen can send, grouped as editor, generation, outline,
 * settings and file actions. Each case carries only the ids, text or choices its action needs.
 * Several actions come in steps that match a dialog state: an open or change action carries data,
 * and a confirm action carries none of its own.
 */
package me.telranex.rpclient.feature.storyeditor.presentation

import android.net.Uri
import me.telranex.rpclient.feature.storyeditor.model.StoryChapterDestination
import me.telranex.rpclient.feature.storyeditor.model.StoryChapterDropTarget
import me.telranex.rpclient.feature.storyeditor.model.StoryCharacterActivationMode
import me.telranex.rpclient.feature.storyeditor.model.StoryEditorSnapshot
import me.telranex.rpclient.feature.storyeditor.model.StoryExportType
import me.telranex.rpclient.feature.storyeditor.model.StoryStructureTitleTarget
import me.telranex.rpclient.libs.story.StoryImportType

internal sealed class StoryEditorUiIntent {
    data class Init(val storyId: Long) : StoryEditorUiIntent()
    data object Back : StoryEditorUiIntent()
    data object Discard : StoryEditorUiIntent()
    data object DismissDialog : StoryEditorUiIntent()

    // Editor
    data class EditorSnapshotChanged(val snapshot: StoryEditorSnapshot) : StoryEditorUiIntent()
    data class ChangeContinuationGuidance(val value: String) : StoryEditorUiIntent()
    data object Undo : StoryEditorUiIntent()
    data object Redo : StoryEditorUiIntent()
    data object CopyDraft : StoryEditorUiIntent()
    data object ReloadSaved : StoryEditorUiIntent()

    // Generation
    data object Continue : StoryEditorUiIntent()
    data object StopGeneration : StoryEditorUiIntent()
    data object RetryGeneration : StoryEditorUiIntent()
    data object InsertPartial : StoryEditorUiIntent()
    data object CopyGenerated : StoryEditorUiIntent()
    data object DismissGeneration : StoryEditorUiIntent()
    data object ToggleReasoningExpanded : StoryEditorUiIntent()
    data object OpenPromptInspector : StoryEditorUiIntent()
    data object OpenProviderSettings : StoryEditorUiIntent()

    // Outline
    data object OpenOutline : StoryEditorUiIntent()
    data object ClosePage : StoryEditorUiIntent()
    data class SelectChapter(val chapterId: Long) : StoryEditorUiIntent()
    data class OpenStructureTitleEditor(val target: StoryStructureTitleTarget) : StoryEditorUiIntent()
    /**
     * Pairs with the StructureTitleEditor dialog state, which holds the target and typed title;
     * ConfirmStructureTitle carries neither.
     */
    data class ChangeStructureTitle(val value: String) : StoryEditorUiIntent()
    data object ConfirmStructureTitle : StoryEditorUiIntent()
    /**
     * DeleteChapter and DeleteVolume match the dialog states of the same names; ConfirmDelete
     * carries no id.
     */
    data class DeleteChapter(val chapterId: Long) : StoryEditorUiIntent()
    data class DeleteVolume(val volumeId: Long) : StoryEditorUiIntent()
    data object ConfirmDelete : StoryEditorUiIntent()
    /**
     * Carries a signed offset, not a position; DropChapter names a StoryChapterDropTarget instead,
     * and CommitChapterOrder is a separate intent.
     */
    data class MoveChapterBy(val chapterId: Long, val offset: Int) : StoryEditorUiIntent()
    data class DropChapter(val chapterId: Long, val target: StoryChapterDropTarget) : StoryEditorUiIntent()
    data object CommitChapterOrder : StoryEditorUiIntent()
    data class OpenMoveChapter(val chapterId: Long) : StoryEditorUiIntent()
    /**
     * volumeId is nullable, so the picked destination can be no volume.
     */
    data class SelectMoveDestination(val volumeId: Long?) : StoryEditorUiIntent()
    data class MoveChapter(val chapterId: Long, val destination: StoryChapterDestination) : StoryEditorUiIntent()

    // Settings
    data object OpenSettings : StoryEditorUiIntent()
    data object SaveSettings : StoryEditorUiIntent()
    data class ChangeMemory(val value: String) : StoryEditorUiIntent()
    data class ChangeAuthorNote(val value: String) : StoryEditorUiIntent()
    data class ChangeSummary(val value: String) : StoryEditorUiIntent()
    data object SummarizeNow : StoryEditorUiIntent()
    data object ToggleIncludeUserPersona : StoryEditorUiIntent()
    data class ToggleCharacter(val characterId: Long) : StoryEditorUiIntent()
    data class SetCharacterActivationMode(val characterId: Long, val mode: StoryCharacterActivationMode) : StoryEditorUiIntent()
    data class MoveCharacter(val characterId: Long, val offset: Int) : StoryEditorUiIntent()
    /**
     * Names a source and a target character by id, whereas MoveCharacter carries a signed offset.
     */
    data class ReorderCharacter(val fromId: Long, val toId: Long) : StoryEditorUiIntent()
    data class ToggleLorebook(val lorebookId: Long) : StoryEditorUiIntent()
    /**
     * Carries only an entry id, with no lorebook id.
     */
    data class ToggleLorebookEntry(val entryId: Long) : StoryEditorUiIntent()

    // Files
    data class Export(val type: StoryExportType) : StoryEditorUiIntent()
    /**
     * Export picks a StoryExportType, and ExportTo supplies the destination Uri in a separate
     * intent.
     */
    data class ExportTo(val uri: Uri) : StoryEditorUiIntent()
    data class Import(val type: StoryImportType) : StoryEditorUiIntent()
    /**
     * ChangeImportTitle and ConfirmImport match the ImportPreview dialog, which holds the draft
     * and its title.
     */
    data class ImportFrom(val uri: Uri) : StoryEditorUiIntent()
    data class ChangeImportTitle(val value: String) : StoryEditorUiIntent()
    data object ConfirmImport : StoryEditorUiIntent()
}
