/*
 * Immutable title paired with a save state, which is StorySaveState.Saved unless a caller passes
 * another.
 */
package me.telranex.rpclient.feature.storyeditor.presentation

data class StoryEditorTopBarState(
    val title: String,
    val saveState: StorySaveState = StorySaveState.Saved,
)
