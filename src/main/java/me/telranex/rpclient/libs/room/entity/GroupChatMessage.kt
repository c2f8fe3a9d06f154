package me.telranex.rpclient.libs.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A group chat message. speakerNameSnapshot keeps the name when the character is gone; messages of
 * one generation round share generationBatchId.
 */
@Entity(tableName = "group_chat_messages")
data class GroupChatMessage(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val sessionId: Long,
    val createTime: Long,
    val source: Source,
    val content: String,
    val speakerCharacterId: Long?,
    val speakerNameSnapshot: String,
    val generationBatchId: String?,
) {
    // Stored by name.
    enum class Source { User, Character, System }
}
