/*
 * A character's membership in one group chat, keyed by the pair of session and character.
 */
package me.telranex.rpclient.libs.room.entity

import androidx.room.Entity

@Entity(tableName = "group_chat_members", primaryKeys = ["sessionId", "characterId"])
data class GroupChatMember(
    val sessionId: Long,
    val characterId: Long,
    val sortOrder: Int,
    val muted: Boolean,
)
