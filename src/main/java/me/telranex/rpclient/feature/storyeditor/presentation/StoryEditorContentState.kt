package me.telranex.rpclient.feature.storyeditor.presentation

import me.telranex.rpclient.feature.storyeditor.model.StoryEditedTextRange

/**
 * characterCount is the draft's length; editedRange is the text the last generation inserted.
 */
data class StoryEditorContentState(
    val characterCount: Int,
    val canUndo: Boolean = false,
    val canRedo: Boolean = false,
    val continuationGuidance: String = "",
    val editedRange: StoryEditedTextRange? = null,
)
