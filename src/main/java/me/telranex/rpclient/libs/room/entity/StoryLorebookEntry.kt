package me.telranex.rpclient.libs.room.entity

import androidx.room.Entity

/**
 * The world-info runtime state of one entry within one story, in generation steps.
 */
@Entity(tableName = "story_lorebook_entries", primaryKeys = ["storyId", "lorebookEntryId"])
data class StoryLorebookEntry(
    val storyId: Long,
    val lorebookEntryId: Long,
    val activatedAtStep: Int? = null,
    val stickyUntilStep: Int? = null,
    val cooldownUntilStep: Int? = null,
    val stateSignature: String? = null,
)
