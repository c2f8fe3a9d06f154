package me.telranex.rpclient.feature.storyeditor.model

/**
 * The editor's text and selection as the user left them.
 */
data class StoryEditorSnapshot(
    val chapterId: Long,
    val content: String,
    val selectionStart: Int,
    val selectionEnd: Int,
)
