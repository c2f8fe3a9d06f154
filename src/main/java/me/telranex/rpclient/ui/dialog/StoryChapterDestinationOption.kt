/*
 * One destination choice: nullable volume id, title, chapter count defaulting to zero.
 */
package me.telranex.rpclient.ui.dialog

data class StoryChapterDestinationOption(
    val volumeId: Long?,
    val title: String,
    val chapterCount: Int = 0,
)
