package me.telranex.rpclient.libs.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A rolling summary of a group chat, covering the messages up to coveredMessageId.
 */
@Entity(tableName = "group_chat_summaries")
data class GroupChatSummary(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val sessionId: Long,
    val createTime: Long,
    val content: String,
    val coveredMessageId: Long,
)
