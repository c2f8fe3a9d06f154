/*
 * Models the editor screen as one of four states. The Normal state holds each panel's state, with
 * defaults for the page, the dialog, the generation and whether a provider exists.
 */
package me.telranex.rpclient.feature.storyeditor.presentation

internal sealed class StoryEditorUiState {
    data object Loading : StoryEditorUiState()
    data object NotFound : StoryEditorUiState()

    data class Normal(
        val storyId: Long,
        val topBar: StoryEditorTopBarState,
        val content: StoryEditorContentState,
        val structure: StoryEditorStructureState,
        val references: StoryEditorReferenceState,
        val page: StoryEditorPageState = StoryEditorPageState.Editor,
        val dialog: StoryEditorDialogState = StoryEditorDialogState.None,
        val generation: StoryGenerationState = StoryGenerationState.Idle,
        val hasProvider: Boolean = true,
    ) : StoryEditorUiState()

    /**
     * Finished keeps the state it replaced; the layout has no branch for it, so it draws the same
     * centred spinner as Loading.
     */
    data class Finished(val previous: StoryEditorUiState) : StoryEditorUiState()
}
