/*
 * A story's shared settings; its chapters, volumes, cast and per-entry world-info state are
 * separate rows keyed by storyId.
 */
package me.telranex.rpclient.libs.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "stories")
data class Story(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val title: String,
    val memory: String,
    val summary: String,
    val authorNote: String,
    val includeUserPersona: Boolean = false,
    val worldInfoGenerationStep: Int,
    val revision: Long,
    val createTime: Long,
    val latestTime: Long,
)
