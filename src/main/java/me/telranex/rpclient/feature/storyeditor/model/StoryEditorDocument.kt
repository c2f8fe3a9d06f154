package me.telranex.rpclient.feature.storyeditor.model

/**
 * The text the editor shows; revision grows whenever the view model replaces the text, so the
 * editor takes it over.
 */
data class StoryEditorDocument(
    val storyId: Long,
    val chapterId: Long,
    val content: String,
    val revision: Long,
)
