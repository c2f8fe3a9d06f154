/*
 * Runs a structure operation on the current story's id and passes its Boolean result back
 * unchanged.
 */
package me.telranex.rpclient.feature.storyeditor

import me.telranex.rpclient.feature.storyeditor.presentation.StoryEditorUiState

internal suspend fun mutateStructureChanged(
    uiState: StoryEditorUiState.Normal,
    operation: suspend (Long) -> Boolean,
): Boolean = operation(uiState.storyId)
