package me.telranex.rpclient.libs.room.repository

import me.telranex.rpclient.libs.room.RequestLogDatabase
import me.telranex.rpclient.libs.room.entity.LLMRequestLog
import me.telranex.rpclient.libs.room.model.LLMRequestLogOverview

/**
 * The request log, kept in its own database file.
 */
class LLMRequestLogRepository(
    mRequestLogDatabase: RequestLogDatabase,
) {
    private val mDao = mRequestLogDatabase.getLLMRequestLogDao()

    suspend fun addLog(log: LLMRequestLog): Long = mDao.insertOrReplace(log)

    /**
     * One page, newest first; previews hold at most previewLength characters.
     */
    suspend fun getLogOverviews(limit: Int, offset: Int, previewLength: Int): List<LLMRequestLogOverview> =
        mDao.getLogOverviews(previewLength, limit, offset)

    suspend fun getRequestJson(id: Long): String? = mDao.getRequestJson(id)

    suspend fun getResponseJson(id: Long): String? = mDao.getResponseJson(id)

    suspend fun clearLogs() = mDao.deleteAll()
}
