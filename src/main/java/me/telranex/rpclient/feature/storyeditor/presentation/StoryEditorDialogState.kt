/*
 * Names the dialog the story editor shows; a single value means at most one dialog is open, and
 * None means none. Each case carries what its dialog needs: the target and typed title for a
 * structure title, the id a delete confirmation acts on, or an import draft and its editable
 * title.
 */
package me.telranex.rpclient.feature.storyeditor.presentation

import me.telranex.rpclient.feature.storyeditor.model.StoryStructureTitleTarget
import me.telranex.rpclient.libs.prompt.PromptInspection
import me.telranex.rpclient.libs.story.StoryImportDraft
import me.telranex.rpclient.ui.dialog.StoryChapterDestinationOption

internal sealed class StoryEditorDialogState {
    data object None : StoryEditorDialogState()
    data class StructureTitleEditor(val target: StoryStructureTitleTarget, val title: String) : StoryEditorDialogState()
    data class DeleteChapter(val chapterId: Long) : StoryEditorDialogState()
    data class DeleteVolume(val volumeId: Long) : StoryEditorDialogState()

    /**
     * A null currentVolumeId or selectedVolumeId stands for no volume, as with chapters whose
     * volumeId is null.
     */
    data class MoveChapter(
        val chapterId: Long,
        val chapterTitle: String,
        val options: List<StoryChapterDestinationOption>,
        val currentVolumeId: Long?,
        val selectedVolumeId: Long?,
        val moving: Boolean = false,
    ) : StoryEditorDialogState()

    data class PromptInspector(val inspection: PromptInspection) : StoryEditorDialogState()
    data class ImportPreview(val draft: StoryImportDraft, val title: String) : StoryEditorDialogState()

    /** Leaving would lose an unsaved draft, or a generation that is running or not yet resolved. */
    data class Leave(val generation: Boolean) : StoryEditorDialogState()
}
