/*
 * One volume in the outline, with its title and chapters in order.
 */
package me.telranex.rpclient.feature.storyeditor.model

internal data class StoryVolumeOutlineItem(
    val id: Long,
    val title: String,
    val chapters: List<StoryChapterOutlineItem>,
)
