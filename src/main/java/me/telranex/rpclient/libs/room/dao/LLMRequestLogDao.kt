/*
 * Clears and reads logged LLM requests, and offers a paged overview that shows truncated previews
 * and full lengths instead of the whole JSON bodies.
 */
package me.telranex.rpclient.libs.room.dao

import androidx.room.Dao
import androidx.room.Query
import me.telranex.rpclient.libs.room.MutableDao
import me.telranex.rpclient.libs.room.entity.LLMRequestLog
import me.telranex.rpclient.libs.room.model.LLMRequestLogOverview

@Dao
interface LLMRequestLogDao : MutableDao<LLMRequestLog> {
    @Query("DELETE FROM llm_request_logs")
    suspend fun deleteAll()

    /**
     * A NULL body counts as an empty string, so its preview is empty and its length is 0. SUBSTR
     * starts at 1, so the first previewLength characters are kept. Rows come newest id first; with
     * limit 20, offset 40 returns the third page.
     */
    @Query(
        """
        SELECT id,
               providerName,
               providerType,
               protocol,
               model,
               isStreaming,
               SUBSTR(COALESCE(requestJson, ''), 1, :previewLength) AS requestPreview,
               SUBSTR(COALESCE(responseJson, ''), 1, :previewLength) AS responsePreview,
               LENGTH(COALESCE(requestJson, '')) AS requestLength,
               LENGTH(COALESCE(responseJson, '')) AS responseLength,
               createTime
        FROM llm_request_logs
        ORDER BY id DESC
        LIMIT :limit OFFSET :offset
        """
    )
    suspend fun getLogOverviews(
        previewLength: Int,
        limit: Int,
        offset: Int
    ): List<LLMRequestLogOverview>

    /**
     * COALESCE turns a NULL body into an empty string, so null comes back only when no row has
     * this id; getResponseJson works the same way.
     */
    @Query("SELECT COALESCE(requestJson, '') FROM llm_request_logs WHERE id = :id")
    suspend fun getRequestJson(id: Long): String?

    @Query("SELECT COALESCE(responseJson, '') FROM llm_request_logs WHERE id = :id")
    suspend fun getResponseJson(id: Long): String?
}
