/*
 * One lorebook entry offered as a choice, with whether it is selected.
 */
package me.telranex.rpclient.feature.storyeditor.model

data class StoryLorebookEntryOption(
    val id: Long,
    val name: String,
    val selected: Boolean,
)
