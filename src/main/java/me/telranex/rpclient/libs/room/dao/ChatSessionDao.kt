/*
 * Declares queries for chat sessions: a listing with the most recently active session first, a
 * lookup by id, and single-column updates. One of those updates writes latestTime and
 * worldInfoStateJson together in one statement.
 */
package me.telranex.rpclient.libs.room.dao

import androidx.room.Dao
import androidx.room.Query
import me.telranex.rpclient.libs.room.MutableDao
import me.telranex.rpclient.libs.room.entity.ChatSession

@Dao
interface ChatSessionDao : MutableDao<ChatSession> {
    /**
     * Sessions with the same latestTime fall back to the higher id first; for example, ids 3 and 9
     * at equal times list as 9 then 3.
     */
    @Query("SELECT * FROM chat_sessions ORDER BY latestTime DESC, id DESC")
    suspend fun getAllSessions(): List<ChatSession>

    @Query("SELECT * FROM chat_sessions WHERE id = :id")
    suspend fun getSessionById(id: Long): ChatSession?

    @Query("UPDATE chat_sessions SET title = :title WHERE id = :id")
    suspend fun updateTitle(id: Long, title: String)

    @Query("UPDATE chat_sessions SET latestTime = :latestTime WHERE id = :id")
    suspend fun updateLatestTime(id: Long, latestTime: Long)

    @Query("UPDATE chat_sessions SET latestTime = :latestTime, worldInfoStateJson = :worldInfoStateJson WHERE id = :sessionId")
    suspend fun updateGenerationMetadata(sessionId: Long, latestTime: Long, worldInfoStateJson: String)

    /**
     * The session's messages go with it through their foreign key.
     */
    @Query("DELETE FROM chat_sessions WHERE id = :id")
    suspend fun deleteById(id: Long)
}
