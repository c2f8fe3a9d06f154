package me.telranex.rpclient.libs.room.repository

import androidx.room.withTransaction
import com.google.gson.Gson
import me.telranex.rpclient.libs.room.AppDatabase
import me.telranex.rpclient.libs.room.entity.GroupChatMember
import me.telranex.rpclient.libs.room.entity.GroupChatMessage
import me.telranex.rpclient.libs.room.entity.GroupChatSession
import me.telranex.rpclient.libs.room.entity.GroupChatSummary
import me.telranex.rpclient.libs.room.model.GroupChatSessionOverview

/**
 * Group chat sessions with their members, messages and rolling summaries.
 */
class GroupChatRepository(
    private val mAppDatabase: AppDatabase,
    private val mGson: Gson,
) {
    private val mCharacterDao = mAppDatabase.getCharacterDao()
    private val mSessionDao = mAppDatabase.getGroupChatSessionDao()
    private val mMemberDao = mAppDatabase.getGroupChatMemberDao()
    private val mMessageDao = mAppDatabase.getGroupChatMessageDao()
    private val mSummaryDao = mAppDatabase.getGroupChatSummaryDao()

    suspend fun getSessionOverviews(): List<GroupChatSessionOverview> = mSessionDao.getSessionOverviews()

    suspend fun getSessionById(sessionId: Long): GroupChatSession? = mSessionDao.getSessionById(sessionId)

    suspend fun updateSession(session: GroupChatSession) = mSessionDao.update(session)

    suspend fun deleteSession(sessionId: Long) = mSessionDao.deleteById(sessionId)

    /** Stores session with its members in the given order and its opening messages; returns its id. */
    suspend fun createSession(session: GroupChatSession, characterIds: List<Long>, greetings: List<GroupChatMessage>): Long =
        mAppDatabase.withTransaction {
            val id = mSessionDao.insertOrReplace(session)
            mMemberDao.insertOrReplaceAll(characterIds.mapIndexed { index, characterId -> GroupChatMember(id, characterId, index, false) })
            mMessageDao.insertOrReplaceAll(greetings.map { it.copy(sessionId = id) })
            id
        }

    suspend fun createMessage(message: GroupChatMessage): Long {
        mSessionDao.updateLatestTime(message.sessionId, message.createTime)
        return mMessageDao.insertOrReplace(message)
    }

    /** Makes members the session's whole cast: rows not in it are removed, the rest stored as given. */
    suspend fun saveMembers(sessionId: Long, members: List<GroupChatMember>) = mAppDatabase.withTransaction {
        val kept = members.map { it.characterId }.toSet()
        mMemberDao.getMembers(sessionId).filter { it.characterId !in kept }.forEach { mMemberDao.deleteMember(sessionId, it.characterId) }
        mMemberDao.insertOrReplaceAll(members)
    }

    fun getLorebookEntryIds(session: GroupChatSession): Set<Long> =
        runCatching { mGson.fromJson(session.lorebookEntrySet, Array<Long>::class.java)?.toSet() }.getOrNull().orEmpty()

    fun withLorebookEntryIds(session: GroupChatSession, ids: Set<Long>) = session.copy(lorebookEntrySet = mGson.toJson(ids))

    /**
     * The session with its members in sortOrder, its messages oldest first and its latest summary;
     * null when the session is gone.
     */
    suspend fun getGroupChatData(sessionId: Long): GroupChatData? {
        val session = mSessionDao.getSessionById(sessionId) ?: return null
        return GroupChatData(
            session = session,
            members = mMemberDao.getMembers(sessionId).mapNotNull { member ->
                mCharacterDao.getCharacterById(member.characterId)?.let { GroupChatMemberData(member, it) }
            },
            messages = mMessageDao.getMessagesBySessionId(sessionId),
            summary = mSummaryDao.getLatest(sessionId),
        )
    }

    // Summaries covering a deleted or edited message no longer match the history, so they go too.
    suspend fun deleteMessage(messageId: Long) = mAppDatabase.withTransaction {
        val message = mMessageDao.getMessageById(messageId) ?: return@withTransaction
        mMessageDao.deleteMessageById(messageId)
        mSummaryDao.deleteCovering(message.sessionId, messageId)
    }

    suspend fun updateMessageContent(messageId: Long, content: String) = mAppDatabase.withTransaction {
        val message = mMessageDao.getMessageById(messageId) ?: return@withTransaction
        mMessageDao.updateMessageContent(messageId, content)
        mSummaryDao.deleteCovering(message.sessionId, messageId)
    }

    suspend fun saveSummary(sessionId: Long, content: String, coveredMessageId: Long): Long =
        mSummaryDao.insertOrReplace(
            GroupChatSummary(
                sessionId = sessionId,
                createTime = System.currentTimeMillis(),
                content = content,
                coveredMessageId = coveredMessageId,
            ),
        )

    suspend fun updateSummary(summary: GroupChatSummary) = mSummaryDao.update(summary)

    /**
     * Drops summary so the one before it is the latest again, and returns that one; null, with
     * nothing dropped, when there is none.
     */
    suspend fun restorePreviousSummary(summary: GroupChatSummary): GroupChatSummary? = mAppDatabase.withTransaction {
        val previous = mSummaryDao.getPreviousById(summary.sessionId, summary.id) ?: return@withTransaction null
        mSummaryDao.delete(summary)
        previous
    }
}
