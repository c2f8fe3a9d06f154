package me.telranex.rpclient.libs.room.repository

import androidx.room.withTransaction
import com.google.gson.Gson
import me.telranex.rpclient.libs.room.AppDatabase
import me.telranex.rpclient.libs.room.entity.ChatMessage
import me.telranex.rpclient.libs.room.entity.ChatSession

/**
 * 1:1 chat sessions and their messages; commitGenerationResult lives beside it as an extension.
 */
class ChatRepository(
    private val mAppDatabase: AppDatabase,
    private val mGson: Gson,
) {
    internal val mChatSessionDao = mAppDatabase.getChatSessionDao()
    internal val mChatMessageDao = mAppDatabase.getChatMessageDao()

    suspend fun getSessionById(sessionId: Long): ChatSession? = mChatSessionDao.getSessionById(sessionId)

    /** Newest first. */
    suspend fun getAllSessions(): List<ChatSession> = mChatSessionDao.getAllSessions()

    /** The session's messages without its summaries, oldest first. */
    suspend fun getMessages(sessionId: Long): List<ChatMessage> = mChatMessageDao.getMessagesBySessionId(sessionId)

    suspend fun updateSessionTitle(sessionId: Long, title: String) = mChatSessionDao.updateTitle(sessionId, title)

    suspend fun deleteSession(sessionId: Long) = mChatSessionDao.deleteById(sessionId)

    /**
     * Stores the message now and moves the session's latestTime with it; returns the message id.
     */
    suspend fun createMessage(sessionId: Long, source: ChatMessage.Source, content: String): Long {
        val now = System.currentTimeMillis()
        return mAppDatabase.withTransaction {
            val id = mChatMessageDao.insertOrReplace(
                ChatMessage(sessionId = sessionId, createdAt = now, source = source, content = content),
            )
            mChatSessionDao.updateLatestTime(sessionId, now)
            id
        }
    }
}
