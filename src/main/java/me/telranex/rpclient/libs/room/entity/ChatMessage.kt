package me.telranex.rpclient.libs.room.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A chat message. A Summary message covers every message up to coveredMessageId.
 */
@Entity(tableName = "chat_messages")
data class ChatMessage(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val sessionId: Long,
    @ColumnInfo(name = "createTime") val createdAt: Long,
    val source: Source,
    val content: String,
    val coveredMessageId: Long? = null,
) {
    // Stored by name.
    enum class Source { User, Assistant, Summary }
}
