package me.telranex.rpclient.libs.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A chapter; volumeId null means it stands outside any volume. sortOrder counts within its volume.
 */
@Entity(tableName = "story_chapters")
data class StoryChapter(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val storyId: Long,
    val volumeId: Long?,
    val title: String,
    val content: String,
    val continuationGuidance: String = "",
    val sortOrder: Int,
    val contentRevision: Long,
    val createTime: Long,
    val latestTime: Long,
)
