package me.telranex.rpclient.libs.room.repository

/**
 * Where a chapter goes: its volume (null for none) and its place within it.
 */
data class StoryChapterPlacement(
    val chapterId: Long,
    val volumeId: Long?,
    val sortOrder: Int,
)
