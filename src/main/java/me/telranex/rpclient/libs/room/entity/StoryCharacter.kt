/*
 * One character in a story's cast, keyed by the pair of story and character.
 */
package me.telranex.rpclient.libs.room.entity

import androidx.room.Entity

@Entity(tableName = "story_characters", primaryKeys = ["storyId", "characterId"])
data class StoryCharacter(
    val storyId: Long,
    val characterId: Long,
    val sortOrder: Int,
    val activationMode: Int,
)
