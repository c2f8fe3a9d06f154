/*
 * Commits the text from the structure-title dialog by creating or renaming a volume or chapter of
 * the current story, depending on the dialog's target. Only a new chapter yields a value; every
 * other branch returns null, and a failed rename throws.
 */
package me.telranex.rpclient.feature.storyeditor

import me.telranex.rpclient.feature.storyeditor.model.StoryStructureTitleTarget
import me.telranex.rpclient.feature.storyeditor.presentation.StoryEditorDialogState
import me.telranex.rpclient.feature.storyeditor.presentation.StoryEditorUiState

internal suspend fun StoryEditorViewModel.commitStructureTitle(
    dialog: StoryEditorDialogState.StructureTitleEditor,
    uiState: StoryEditorUiState.Normal,
    title: String,
): Long? = when (val target = dialog.target) {
    // The result of createVolume is discarded, so creating a volume always yields null.
    StoryStructureTitleTarget.NewVolume -> {
        mStoryRepository.createVolume(uiState.storyId, title)
        null
    }

    is StoryStructureTitleTarget.NewChapter -> {
        // This branch passes createChapter's result straight back to the caller.
        mStoryRepository.createChapter(
            storyId = uiState.storyId,
            volumeId = target.volumeId,
            title = title,
        )
    }

    is StoryStructureTitleTarget.Volume -> {
        // check throws IllegalStateException when renameVolume returns false, so a failed rename
        // surfaces as an error and is not turned into null.
        check(
            mStoryRepository.renameVolume(
                storyId = uiState.storyId,
                volumeId = target.volumeId,
                title = title,
            ),
        )
        null
    }

    is StoryStructureTitleTarget.Chapter -> {
        // renameChapter is held to the same rule: a false result makes check throw.
        check(
            mStoryRepository.renameChapter(
                storyId = uiState.storyId,
                chapterId = target.chapterId,
                title = title,
            ),
        )
        null
    }
}
