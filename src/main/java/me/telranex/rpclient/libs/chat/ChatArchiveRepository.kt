/*
 * Exports a chat session, its messages and its latest summary to a JSON document through
 * ChatArchiveCodec, and imports such a document as a new session under a character the caller
 * picks. On export the summary's covered message id becomes a position in the exported message
 * list. On import the messages are inserted in archive order and that position is mapped back to
 * the new database ids, so a summary has to come after the message it covers. The whole import
 * runs in one Room transaction, so a failure part-way leaves no partial session.
 */
package me.telranex.rpclient.libs.chat

import android.content.Context
import android.net.Uri
import androidx.room.withTransaction
import me.telranex.rpclient.libs.room.AppDatabase
import me.telranex.rpclient.libs.room.entity.ChatMessage
import me.telranex.rpclient.libs.room.entity.ChatSession
import me.telranex.rpclient.libs.utils.readDocumentText
import me.telranex.rpclient.libs.utils.writeDocumentText

/** messageCount leaves the summary out. */
data class ChatImportResult(
    val sessionId: Long,
    val messageCount: Int,
)

/**
 * Writes a chat to a JSON document and reads one back as a new chat with a chosen character.
 */
class ChatArchiveRepository(
    private val mContext: Context,
    private val mAppDatabase: AppDatabase,
    private val mCodec: ChatArchiveCodec,
) {
    suspend fun exportToUri(sessionId: Long, uri: Uri) {
        // A missing session makes requireNotNull throw IllegalArgumentException before anything is
        // written.
        val session = requireNotNull(mAppDatabase.getChatSessionDao().getSessionById(sessionId)) { "Chat $sessionId not found" }
        val messageDao = mAppDatabase.getChatMessageDao()
        val messages = messageDao.getMessagesBySessionId(sessionId)
        val summary = messageDao.getLatestSummary(sessionId)
        // The summary goes after every message, so the index it stores points at an entry that
        // import inserts first; for example, a covered id held by the third message becomes index
        // 2, and an id not among the messages becomes null.
        val archived = (messages + listOfNotNull(summary)).map { message ->
            ArchivedChatMessage(
                source = message.source.name,
                content = message.content,
                createTime = message.createdAt,
                coveredMessageIndex = message.coveredMessageId?.let { id -> messages.indexOfFirst { it.id == id }.takeIf { it >= 0 } },
            )
        }
        // characterName is empty when the character no longer exists; import does not read it and
        // uses the characterId argument instead.
        val archive = ChatArchive(
            title = session.title,
            characterName = mAppDatabase.getCharacterDao().getCharacterById(session.characterId)?.name.orEmpty(),
            userName = session.userName,
            userDescription = session.userDescription,
            userNote = session.userNote,
            messages = archived,
        )
        mContext.writeDocumentText(uri, mCodec.encode(archive))
    }

    suspend fun importFromUri(uri: Uri, characterId: Long): ChatImportResult {
        // decode rejects any archive version other than 1 before the database is touched.
        val archive = mCodec.decode(mContext.readDocumentText(uri))
        val now = System.currentTimeMillis()
        return mAppDatabase.withTransaction {
            // The new session starts with empty "[]" lorebook and world-info state, no creator
            // notes, auto-summary running, and both times set to the moment of import.
            val sessionId = mAppDatabase.getChatSessionDao().insertOrReplace(
                ChatSession(
                    characterId = characterId, createTime = now, latestTime = now, lorebookEntrySet = "[]",
                    title = archive.title, userNote = archive.userNote, userName = archive.userName,
                    userDescription = archive.userDescription, creatorNotes = null, worldInfoStateJson = "[]",
                    autoSummaryPaused = false,
                )
            )
            // ids[i] is the new database id of the archive's i-th message, so a summary's index
            // resolves through getOrNull, and an index not yet inserted yields a null
            // coveredMessageId.
            val ids = mutableListOf<Long>()
            // An unknown source name makes valueOf throw, which rolls back the transaction and
            // with it the new session.
            archive.messages.forEach { message ->
                ids += mAppDatabase.getChatMessageDao().insertOrReplace(
                    ChatMessage(
                        sessionId = sessionId,
                        createdAt = message.createTime,
                        source = ChatMessage.Source.valueOf(message.source),
                        content = message.content,
                        coveredMessageId = message.coveredMessageIndex?.let(ids::getOrNull),
                    )
                )
            }
            // Summary entries are matched by enum name and left out of the count.
            ChatImportResult(sessionId, archive.messages.count { it.source != ChatMessage.Source.Summary.name })
        }
    }
}
