package me.telranex.rpclient.libs.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A 1:1 chat with one character. lorebookEntrySet and worldInfoStateJson are JSON text.
 */
@Entity(tableName = "chat_sessions")
data class ChatSession(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val characterId: Long,
    val createTime: Long,
    val latestTime: Long,
    val lorebookEntrySet: String,
    val title: String,
    val userNote: String,
    val userName: String,
    val userDescription: String,
    val creatorNotes: String?,
    val worldInfoStateJson: String,
    val autoSummaryPaused: Boolean,
)
