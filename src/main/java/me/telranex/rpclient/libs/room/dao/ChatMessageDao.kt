/*
 * Declares the queries for one chat's messages, where summary rows share the table with ordinary
 * messages and are told apart by source. Reads either skip summaries or fetch only the newest one,
 * and edits change content or remove rows.
 */
package me.telranex.rpclient.libs.room.dao

import androidx.room.Dao
import androidx.room.Query
import me.telranex.rpclient.libs.room.MutableDao
import me.telranex.rpclient.libs.room.entity.ChatMessage

/**
 * summary is always Source.Summary; it is a parameter so the SQL holds no literal value.
 */
@Dao
interface ChatMessageDao : MutableDao<ChatMessage> {
    @Query("SELECT * FROM chat_messages WHERE id = :id")
    suspend fun getMessageById(id: Long): ChatMessage?

    /**
     * The session's messages without summaries, oldest first.
     */
    @Query("SELECT * FROM chat_messages WHERE sessionId = :sessionId AND source != :summary ORDER BY createTime ASC, id ASC")
    suspend fun getMessagesBySessionId(sessionId: Long, summary: ChatMessage.Source = ChatMessage.Source.Summary): List<ChatMessage>

    /**
     * Picks the summary with the highest coveredMessageId; SQLite sorts NULL lowest, so with
     * covered ids 40, 75 and NULL the one at 75 comes back.
     */
    @Query("SELECT * FROM chat_messages WHERE sessionId = :sessionId AND source = :summary ORDER BY coveredMessageId DESC LIMIT 1")
    suspend fun getLatestSummary(sessionId: Long, summary: ChatMessage.Source = ChatMessage.Source.Summary): ChatMessage?

    @Query("UPDATE chat_messages SET content = :content WHERE id = :id")
    suspend fun updateMessageContent(id: Long, content: String)

    @Query("DELETE FROM chat_messages WHERE id = :id")
    suspend fun deleteMessageById(id: Long)

    @Query("DELETE FROM chat_messages WHERE sessionId = :sessionId AND source = :summary AND coveredMessageId >= :messageId")
    suspend fun deleteSummariesCoveringMessage(sessionId: Long, messageId: Long, summary: ChatMessage.Source = ChatMessage.Source.Summary)
}
