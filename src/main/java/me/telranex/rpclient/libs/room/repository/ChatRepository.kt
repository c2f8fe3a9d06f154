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

    /**
     * Stores a new session with the chosen world-book entries and, when not blank, the greeting as
     * its first reply; returns the session id.
     */
    suspend fun createSession(
        characterId: Long,
        title: String,
        userNote: String,
        userName: String,
        userDescription: String,
        lorebookEntryIds: Set<Long>,
        greeting: String,
    ): Long {
        val now = System.currentTimeMillis()
        return mAppDatabase.withTransaction {
            val id = mChatSessionDao.insertOrReplace(
                ChatSession(
                    characterId = characterId, createTime = now, latestTime = now, lorebookEntrySet = mGson.toJson(lorebookEntryIds),
                    title = title, userNote = userNote, userName = userName, userDescription = userDescription,
                    creatorNotes = null, worldInfoStateJson = "[]", autoSummaryPaused = false,
                ),
            )
            if (greeting.isNotBlank()) {
                mChatMessageDao.insertOrReplace(ChatMessage(sessionId = id, createdAt = now, source = ChatMessage.Source.Assistant, content = greeting))
            }
            id
        }
    }

    /** The ids of the world-book entries the session uses. */
    fun getLorebookEntryIds(session: ChatSession): Set<Long> =
        runCatching { mGson.fromJson(session.lorebookEntrySet, Array<Long>::class.java)?.toSet() }.getOrNull().orEmpty()

    suspend fun updateLorebookEntryIds(session: ChatSession, ids: Set<Long>) =
        mChatSessionDao.update(session.copy(lorebookEntrySet = mGson.toJson(ids)))

    /** The latest summary and the regular messages after the last one it covers, oldest first. */
    suspend fun getSummaryGenerationContext(sessionId: Long): ChatSummaryGenerationContext {
        val summary = mChatMessageDao.getLatestSummary(sessionId)
        val covered = summary?.coveredMessageId ?: 0L
        return ChatSummaryGenerationContext(
            existingSummary = summary?.content.orEmpty(),
            messages = mChatMessageDao.getMessagesBySessionId(sessionId).filter { it.id > covered },
            summaryToUpdate = summary,
        )
    }

    /** Stores a new summary covering every message up to coveredMessageId; the older one stays. */
    suspend fun saveSummary(sessionId: Long, content: String, coveredMessageId: Long): Long = mChatMessageDao.insertOrReplace(
        ChatMessage(sessionId = sessionId, createdAt = System.currentTimeMillis(), source = ChatMessage.Source.Summary, content = content, coveredMessageId = coveredMessageId),
    )
}
