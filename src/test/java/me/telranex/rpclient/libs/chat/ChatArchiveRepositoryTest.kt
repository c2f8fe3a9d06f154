/*
 * Round-trips one chat session through ChatArchiveRepository. The session is exported to a content
 * URI, the written bytes are fed back as that URI's input, and the archive is imported under a
 * different character. The session fields and the three ordinary messages must come through with
 * their order and sources. A summary message must stay linked to the message it covers.
 */
package me.telranex.rpclient.libs.chat

import android.net.Uri
import androidx.room.Room
import com.google.gson.Gson
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.runBlocking
import me.telranex.rpclient.libs.room.AppDatabase
import me.telranex.rpclient.libs.room.entity.Character
import me.telranex.rpclient.libs.room.entity.ChatMessage
import me.telranex.rpclient.libs.room.entity.ChatMessage.Source
import me.telranex.rpclient.libs.room.entity.ChatSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChatArchiveRepositoryTest {
    private val context = RuntimeEnvironment.getApplication()
    private val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).allowMainThreadQueries().build()

    @After
    fun close() {
        db.close()
        stopKoin()
    }

    @Test
    fun exportedChatImportsIntoAnotherCharacter() = runBlocking {
        // Both characters are inserted with empty fields; insertOrReplace returns their new row
        // ids, destructured into luna and kai.
        val (luna, kai) = listOf("Luna", "Kai").map {
            db.getCharacterDao().insertOrReplace(
                Character(name = it, avatar = "", characterTags = "[]", description = "", personality = "", scenario = "",
                    firstMessages = "[]", examplesOfDialogue = "", postHistoryInstructions = "")
            )
        }
        val sessionId = db.getChatSessionDao().insertOrReplace(
            ChatSession(characterId = luna, createTime = 0, latestTime = 0, lorebookEntrySet = "[]", title = "Night walk",
                userNote = "Stay calm", userName = "Ray", userDescription = "A guide", creatorNotes = null,
                worldInfoStateJson = "[]", autoSummaryPaused = false)
        )
        val messageDao = db.getChatMessageDao()
        // createdAt takes the list index 0, 1 and 2, giving the messages ascending creation times.
        val ids = listOf(Source.User to "Hi", Source.Assistant to "Hello, Ray.", Source.User to "Shall we go?").mapIndexed { i, (source, text) ->
            messageDao.insertOrReplace(ChatMessage(sessionId = sessionId, createdAt = i.toLong(), source = source, content = text))
        }
        // A later summary covering the second message; after import it must point at that
        // message's new id, not at ids[1].
        messageDao.insertOrReplace(ChatMessage(sessionId = sessionId, createdAt = 9, source = Source.Summary, content = "They met.", coveredMessageId = ids[1]))
        val repository = ChatArchiveRepository(context, db, ChatArchiveCodec(Gson()))
        val uri = Uri.parse("content://documents/chat.json")
        val written = ByteArrayOutputStream()
        shadowOf(context.contentResolver).registerOutputStream(uri, written)
        repository.exportToUri(sessionId, uri)
        // Re-registering the same URI with the captured bytes makes importFromUri read back
        // exactly what exportToUri wrote.
        shadowOf(context.contentResolver).registerInputStream(uri, ByteArrayInputStream(written.toByteArray()))
        val result = repository.importFromUri(uri, kai)

        // The count is 3, not 4: the summary is not counted, and it is also absent from
        // getMessagesBySessionId below.
        assertEquals(3, result.messageCount)
        // The imported session belongs to kai, while title, note and user fields are copied from
        // the exported one.
        val session = db.getChatSessionDao().getSessionById(result.sessionId)!!
        assertEquals(listOf(kai, "Night walk", "Stay calm", "Ray", "A guide"),
            listOf(session.characterId, session.title, session.userNote, session.userName, session.userDescription))
        val messages = messageDao.getMessagesBySessionId(result.sessionId)
        assertEquals(listOf("Hi", "Hello, Ray.", "Shall we go?"), messages.map { it.content })
        assertEquals(listOf(Source.User, Source.Assistant, Source.User), messages.map { it.source })
        val summary = messageDao.getLatestSummary(result.sessionId)!!
        // messages[1] is the imported copy of "Hello, Ray.", so matching ids show the
        // covered-message link is remapped to the new rows.
        assertEquals("They met." to messages[1].id, summary.content to summary.coveredMessageId)
    }
}
