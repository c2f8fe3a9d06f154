/*
 * Groups one lorebook's selectable entries under its id and name.
 */
package me.telranex.rpclient.feature.storyeditor.model

data class StoryLorebookGroupItem(
    val lorebookId: Long,
    val lorebookName: String,
    val entries: List<StoryLorebookEntryOption>,
)
