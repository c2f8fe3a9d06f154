/*
 * A volume of a story; StoryChapter rows join it through volumeId, where null means no volume.
 */
package me.telranex.rpclient.libs.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "story_volumes")
data class StoryVolume(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val storyId: Long,
    val title: String,
    val sortOrder: Int,
)
