/*
 * Declares queries for group chat messages: every message of a session in time order, lookup by
 * id, content edits and deletion by id.
 */
package me.telranex.rpclient.libs.room.dao

import androidx.room.Dao
import androidx.room.Query
import me.telranex.rpclient.libs.room.MutableDao
import me.telranex.rpclient.libs.room.entity.GroupChatMessage

@Dao
interface GroupChatMessageDao : MutableDao<GroupChatMessage> {
    /**
     * Unlike the single-chat list, this query applies no source filter; equal createTime values
     * fall back to id.
     */
    @Query("SELECT * FROM group_chat_messages WHERE sessionId = :sessionId ORDER BY createTime ASC, id ASC")
    suspend fun getMessagesBySessionId(sessionId: Long): List<GroupChatMessage>

    @Query("SELECT * FROM group_chat_messages WHERE id = :id")
    suspend fun getMessageById(id: Long): GroupChatMessage?

    @Query("UPDATE group_chat_messages SET content = :content WHERE id = :id")
    suspend fun updateMessageContent(id: Long, content: String)

    @Query("DELETE FROM group_chat_messages WHERE id = :id")
    suspend fun deleteMessageById(id: Long)
}
