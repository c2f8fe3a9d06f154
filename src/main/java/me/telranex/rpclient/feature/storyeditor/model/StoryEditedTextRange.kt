/*
 * Holds the start and end offsets of a span in the editor's text.
 */
package me.telranex.rpclient.feature.storyeditor.model

data class StoryEditedTextRange(
    val start: Int,
    val end: Int,
)
