/*
 * Immutable snapshot of one chapter in the outline, with its optional volume link and its
 * sortOrder.
 */
package me.telranex.rpclient.feature.storyeditor.model

internal data class StoryChapterOutlineItem(
    val id: Long,
    val title: String,
    val volumeId: Long?,
    val characterCount: Int,
    val sortOrder: Int
)
