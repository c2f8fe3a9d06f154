/*
 * Room DAO for group chat sessions, sorted by latest activity. It lists sessions, builds one
 * overview row per session, fetches a single session, sets its latestTime and deletes it by id.
 * Whole-entity inserts, updates and deletes come from MutableDao.
 */
package me.telranex.rpclient.libs.room.dao

import androidx.room.Dao
import androidx.room.Query
import me.telranex.rpclient.libs.room.MutableDao
import me.telranex.rpclient.libs.room.entity.GroupChatSession
import me.telranex.rpclient.libs.room.model.GroupChatSessionOverview

@Dao
interface GroupChatSessionDao : MutableDao<GroupChatSession> {
    /**
     * Sessions with equal latestTime fall back to the higher id, so the order stays the same from
     * call to call.
     */
    @Query("SELECT * FROM group_chat_sessions ORDER BY latestTime DESC, id DESC")
    suspend fun getAllSessions(): List<GroupChatSession>

    /**
     * One row per session: member names in member order, the latest message and the message count.
     */
    @Query(
        """
        SELECT sessions.id, sessions.title, sessions.latestTime,
               COALESCE((SELECT GROUP_CONCAT(orderedMembers.name, ', ') FROM (
                   SELECT characters.name AS name FROM group_chat_members AS members
                   INNER JOIN character AS characters ON characters.id = members.characterId
                   WHERE members.sessionId = sessions.id
                   ORDER BY members.sortOrder ASC, members.characterId ASC) AS orderedMembers), '') AS memberNames,
               (SELECT messages.content FROM group_chat_messages AS messages WHERE messages.sessionId = sessions.id
                ORDER BY messages.createTime DESC, messages.id DESC LIMIT 1) AS latestMessageContent,
               (SELECT COUNT(*) FROM group_chat_messages AS messages WHERE messages.sessionId = sessions.id) AS messageCount
        FROM group_chat_sessions AS sessions
        ORDER BY sessions.latestTime DESC, sessions.id DESC
        """
    )
    /**
     * A session with no members gets '' through COALESCE rather than NULL. A session with no
     * messages gets a NULL latestMessageContent and a messageCount of 0. Members with equal
     * sortOrder are ordered by characterId, so sortOrder 1 for Alice and Bob (ids 4 and 7) gives
     * "Alice, Bob".
     */
    suspend fun getSessionOverviews(): List<GroupChatSessionOverview>

    /**
     * Returns null when no session has the id.
     */
    @Query("SELECT * FROM group_chat_sessions WHERE id = :id")
    suspend fun getSessionById(id: Long): GroupChatSession?

    @Query("UPDATE group_chat_sessions SET latestTime = :latestTime WHERE id = :id")
    suspend fun updateLatestTime(id: Long, latestTime: Long)

    /**
     * Changes nothing and raises no error when no session has the id.
     */
    @Query("DELETE FROM group_chat_sessions WHERE id = :id")
    suspend fun deleteById(id: Long)
}
