/*
 * Queries a session's summaries as a chain ordered by coveredMessageId, and inherits the plain
 * write operations from MutableDao. deleteCovering removes every summary whose coveredMessageId is
 * at or after the given message; for example, messageId 50 removes summaries at 50 and 80 but
 * keeps the one at 40.
 */
package me.telranex.rpclient.libs.room.dao

import androidx.room.Dao
import androidx.room.Query
import me.telranex.rpclient.libs.room.MutableDao
import me.telranex.rpclient.libs.room.entity.GroupChatSummary

@Dao
interface GroupChatSummaryDao : MutableDao<GroupChatSummary> {
    /**
     * The summary with the highest coveredMessageId counts as the latest. Returns null when
     * the session has none.
     */
    @Query("SELECT * FROM group_chat_summaries WHERE sessionId = :sessionId ORDER BY coveredMessageId DESC LIMIT 1")
    suspend fun getLatest(sessionId: Long): GroupChatSummary?

    @Query(
        """
        SELECT * FROM group_chat_summaries
        WHERE sessionId = :sessionId
          AND coveredMessageId < (
            SELECT coveredMessageId
            FROM group_chat_summaries
            WHERE id = :summaryId
          )
        ORDER BY coveredMessageId DESC LIMIT 1
        """
    )
    /**
     * Finds the summary just before summaryId in coveredMessageId order. If no row has that id,
     * the subquery yields NULL, the comparison fails for every row, and null is returned. The
     * subquery does not filter by session.
     */
    suspend fun getPreviousById(sessionId: Long, summaryId: Long): GroupChatSummary?

    @Query(
        """
        SELECT * FROM group_chat_summaries
        WHERE sessionId = :sessionId AND coveredMessageId < :coveredMessageId
        ORDER BY coveredMessageId DESC LIMIT 1
        """
    )
    /**
     * The comparison is strict, so with summaries at 40, 80 and 120, passing 120 returns the one
     * at 80, and passing 40 returns null.
     */
    suspend fun getPrevious(sessionId: Long, coveredMessageId: Long): GroupChatSummary?

    @Query("DELETE FROM group_chat_summaries WHERE sessionId = :sessionId AND coveredMessageId >= :messageId")
    suspend fun deleteCovering(sessionId: Long, messageId: Long)

    /**
     * Changing coveredMessageId here moves the summary in the order used by getLatest and
     * getPrevious.
     */
    @Query("UPDATE group_chat_summaries SET content = :content, coveredMessageId = :coveredMessageId, createTime = :createTime WHERE id = :id")
    suspend fun updateContent(id: Long, content: String, coveredMessageId: Long, createTime: Long)
}
