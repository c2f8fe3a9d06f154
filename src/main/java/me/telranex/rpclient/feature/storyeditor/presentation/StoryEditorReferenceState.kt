/*
 * Immutable snapshot of whether memory and an author note exist, plus character and lorebook entry
 * counts.
 */
package me.telranex.rpclient.feature.storyeditor.presentation

data class StoryEditorReferenceState(
    val hasMemory: Boolean,
    val hasAuthorNote: Boolean,
    val characterCount: Int,
    val lorebookEntryCount: Int,
)
