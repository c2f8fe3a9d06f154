/*
 * Runs the Room repositories against an in-memory database: chat generation commits and summary
 * cleanup, story volume and chapter ordering, group chat summaries, and request log paging. Each
 * test builds its repository straight on the database, fills rows through DAOs or repository
 * calls, then checks rows through the DAOs. The request log test uses its own RequestLogDatabase
 * instead of the shared one.
 */
package me.telranex.rpclient.libs.room

import androidx.room.Room
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import me.telranex.rpclient.libs.room.entity.Character
import me.telranex.rpclient.libs.room.entity.ChatMessage
import me.telranex.rpclient.libs.room.entity.ChatSession
import me.telranex.rpclient.libs.room.entity.GroupChatMember
import me.telranex.rpclient.libs.room.entity.GroupChatMessage
import me.telranex.rpclient.libs.room.entity.GroupChatSession
import me.telranex.rpclient.libs.room.entity.LLMRequestLog
import me.telranex.rpclient.libs.room.entity.Story
import me.telranex.rpclient.libs.room.repository.ChatRepository
import me.telranex.rpclient.libs.room.repository.GroupChatRepository
import me.telranex.rpclient.libs.room.repository.LLMRequestLogRepository
import me.telranex.rpclient.libs.room.repository.StoryChapterPlacement
import me.telranex.rpclient.libs.room.repository.StoryRepository
import me.telranex.rpclient.libs.room.repository.commitGenerationResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RepositoryTest {
    private val mDatabase = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java)
        .allowMainThreadQueries().build()

    @After
    fun tearDown() {
        mDatabase.close()
        stopKoin()
    }

    /**
     * Inserts a bare character and returns its row id, used as the owner of sessions and group
     * members.
     */
    private suspend fun insertCharacter() = mDatabase.getCharacterDao().insertOrReplace(
        Character(
            name = "Ann", avatar = "", characterTags = "[]", description = "", personality = "", scenario = "",
            firstMessages = "", examplesOfDialogue = "", postHistoryInstructions = "",
        ),
    )

    @Test
    fun chatCommitsGenerationResults() = runBlocking {
        val repository = ChatRepository(mDatabase, Gson())
        val sessionId = repository.mChatSessionDao.insertOrReplace(
            ChatSession(
                characterId = insertCharacter(), createTime = 1, latestTime = 1, lorebookEntrySet = "[]", title = "t",
                userNote = "", userName = "u", userDescription = "", creatorNotes = null, worldInfoStateJson = "[]",
                autoSummaryPaused = false,
            ),
        )
        // Creating a message moves the session's latestTime past the initial 1, which the next
        // line reads as the base time.
        val userId = repository.createMessage(sessionId, ChatMessage.Source.User, "hi")
        val now = repository.getSessionById(sessionId)!!.latestTime
        assertTrue(now > 1)
        // A null message id makes the commit insert a new reply and return its id; the session
        // takes the given time and world info state "[1]".
        val replyId = repository.commitGenerationResult(sessionId, null, "hello", false, "[1]", ChatMessage.Source.Assistant, now + 1)!!

        // A blank result stores nothing, drops the empty placeholder and leaves the session as it was.
        val placeholderId = repository.createMessage(sessionId, ChatMessage.Source.Assistant, "")
        assertNull(repository.commitGenerationResult(sessionId, placeholderId, " ", true, "[2]", ChatMessage.Source.Assistant, now + 2))
        assertNull(repository.mChatMessageDao.getMessageById(placeholderId))
        assertEquals("[1]", repository.getSessionById(sessionId)!!.worldInfoStateJson)

        // Rewriting the reply drops the summary covering it and keeps the one before it.
        val summary = ChatMessage(sessionId = sessionId, createdAt = now + 3, source = ChatMessage.Source.Summary, content = "s")
        // Two summaries: one covering the user message, one covering the reply that is rewritten
        // below.
        val keptId = repository.mChatMessageDao.insertOrReplace(summary.copy(coveredMessageId = userId))
        repository.mChatMessageDao.insertOrReplace(summary.copy(coveredMessageId = replyId))
        // Committing onto an existing id updates that message in place and returns the same id.
        assertEquals(replyId, repository.commitGenerationResult(sessionId, replyId, "edited", false, "[3]", ChatMessage.Source.Assistant, now + 4))
        // The message list holds no summary rows, though the kept summary still exists per the
        // next assertion.
        assertEquals(listOf("hi", "edited"), repository.mChatMessageDao.getMessagesBySessionId(sessionId).map { it.content })
        assertEquals(keptId, repository.mChatMessageDao.getLatestSummary(sessionId)!!.id)
        // The commit's time and world info state both land on the session.
        assertEquals(now + 4 to "[3]", repository.getSessionById(sessionId)!!.let { it.latestTime to it.worldInfoStateJson })

        repository.deleteSession(sessionId)
        // Deleting the session removes its messages.
        assertNull(repository.mChatMessageDao.getMessageById(userId))
    }

    @Test
    fun storyStructureKeepsSortOrders() = runBlocking {
        val repository = StoryRepository(mDatabase)
        val story = Story(title = "s", memory = "", summary = "", authorNote = "", worldInfoGenerationStep = 0, revision = 0, createTime = 0, latestTime = 0)
        // The same Story value is inserted twice to get two separate stories.
        val storyId = mDatabase.getStoryDao().insertOrReplace(story)
        val otherStoryId = mDatabase.getStoryDao().insertOrReplace(story)
        // Creation order: c0 ungrouped, volumes v0 and v1, chapters a and b in v0, then c1
        // ungrouped.
        val c0 = repository.createChapter(storyId, null, "c0")
        val v0 = repository.createVolume(storyId, "v0")
        val v1 = repository.createVolume(storyId, "v1")
        val a = repository.createChapter(storyId, v0, "a")
        val b = repository.createChapter(storyId, v0, "b")
        val c1 = repository.createChapter(storyId, null, "c1")
        // A chapter cannot be created in a volume of another story; the call throws.
        assertTrue(runCatching { repository.createChapter(otherStoryId, v0, "x") }.isFailure)
        assertTrue(repository.renameVolume(storyId, v1, "V1") && repository.renameChapter(storyId, a, "A"))
        // Renames return false for a chapter of another story and for a story id that does not
        // exist.
        assertFalse(repository.renameChapter(otherStoryId, a, "x") || repository.renameStory(-1, "x"))

        // A placement must name every chapter and number each volume from 0.
        assertFalse(repository.moveChapters(storyId, listOf(StoryChapterPlacement(a, v0, 0))))
        // Rejected: ungrouped orders 0 and 2 leave a gap at 1.
        assertFalse(repository.moveChapters(storyId, listOf(StoryChapterPlacement(c0, null, 0), StoryChapterPlacement(c1, null, 2), StoryChapterPlacement(a, v0, 0), StoryChapterPlacement(b, v1, 0))))
        // Accepted: c1 then c0 among ungrouped chapters, a first in v0, b moved to v1 at 0.
        assertTrue(repository.moveChapters(storyId, listOf(StoryChapterPlacement(c1, null, 0), StoryChapterPlacement(c0, null, 1), StoryChapterPlacement(a, v0, 0), StoryChapterPlacement(b, v1, 0))))

        // Deleting closes the gaps; a deleted volume's chapters follow the ungrouped ones.
        assertTrue(repository.deleteChapter(storyId, c1))
        assertFalse(repository.deleteChapter(otherStoryId, c0))
        // After c1 (ungrouped 0) is deleted, c0 drops to 0; deleting v0 then moves a to ungrouped
        // at 1, after c0, and v1 renumbers to 0.
        assertTrue(repository.deleteVolume(storyId, v0))
        val chapters = mDatabase.getStoryChapterDao().getByStoryId(storyId)
        assertEquals(
            listOf(Triple("A", null, 1), Triple("b", v1, 0), Triple("c0", null, 0)),
            chapters.map { Triple(it.title, it.volumeId, it.sortOrder) }.sortedBy { it.first },
        )
        assertEquals(listOf("V1" to 0), mDatabase.getStoryVolumeDao().getByStoryId(storyId).map { it.title to it.sortOrder })

        repository.deleteStory(storyId)
        // Deleting the story removes its chapters.
        assertTrue(mDatabase.getStoryChapterDao().getByStoryId(storyId).isEmpty())
    }

    @Test
    fun groupChatSummariesLatestAndPrevious() = runBlocking {
        val repository = GroupChatRepository(mDatabase, Gson())
        val sessionId = mDatabase.getGroupChatSessionDao().insertOrReplace(
            GroupChatSession(
                title = "g", createTime = 0, latestTime = 0, userName = "u", userDescription = "", scenario = "",
                userNote = "", lorebookEntrySet = "[]", worldInfoStateJson = "[]", systemPromptOverride = "",
                groupNudgePromptOverride = "", newGroupChatPromptOverride = "",
                activationStrategy = GroupChatSession.ActivationStrategy.Manual, allowSelfResponses = false,
                characterCardMode = GroupChatSession.CharacterCardMode.Swap, includeMutedCards = false,
                autoModeEnabled = false, trimOtherSpeakers = false, autoSummaryPaused = false,
            ),
        )
        val characterId = insertCharacter()
        mDatabase.getGroupChatMemberDao().insertOrReplace(GroupChatMember(sessionId, characterId, 0, false))
        val message = GroupChatMessage(
            sessionId = sessionId, createTime = 1, source = GroupChatMessage.Source.User, content = "a",
            speakerCharacterId = null, speakerNameSnapshot = "u", generationBatchId = null,
        )
        val m1 = mDatabase.getGroupChatMessageDao().insertOrReplace(message)
        // The second message is a character line spoken by the member.
        val m2 = mDatabase.getGroupChatMessageDao().insertOrReplace(message.copy(createTime = 2, source = GroupChatMessage.Source.Character, content = "b", speakerCharacterId = characterId))
        // Each summary records the last message it covers: s1 up to m1, s2 up to m2.
        val s1 = repository.saveSummary(sessionId, "up to a", m1)
        val s2 = repository.saveSummary(sessionId, "up to b", m2)

        val data = repository.getGroupChatData(sessionId)!!
        assertEquals(listOf("Ann"), data.members.map { it.character.name })
        assertEquals(listOf(m1, m2), data.messages.map { it.id })
        assertEquals(s2, data.summary!!.id)
        // Restoring from the latest summary s2 brings back s1 and returns it, and the next read
        // shows it as current.
        assertEquals(s1, repository.restorePreviousSummary(data.summary!!)!!.id)
        val restored = repository.getGroupChatData(sessionId)!!.summary!!
        assertEquals(s1, restored.id)
        // With nothing before it, the summary stays.
        assertNull(repository.restorePreviousSummary(restored))

        // Editing m1, which even the restored summary covers, leaves the session with no summary.
        repository.updateMessageContent(m1, "A")
        assertNull(repository.getGroupChatData(sessionId)!!.summary)
        // A session id that does not exist gives null data.
        assertNull(repository.getGroupChatData(-1))
    }

    @Test
    fun requestLogPagesNewestFirst() = runBlocking {
        val database = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), RequestLogDatabase::class.java)
            .allowMainThreadQueries().build()
        val repository = LLMRequestLogRepository(database)
        (1..5).forEach {
            // Five logs with createTime 1 to 5 and request texts "request 1" to "request 5".
            repository.addLog(LLMRequestLog(createTime = it.toLong(), providerName = "p", providerType = "OpenRouter", protocol = "OpenAICompatible", model = "m", isStreaming = true, requestJson = "request $it", responseJson = "{}"))
        }
        val firstPage = repository.getLogOverviews(limit = 2, offset = 0, previewLength = 4)
        // Newest first: the first page of two holds times 5 and 4.
        assertEquals(listOf(5L, 4L), firstPage.map { it.createTime })
        // The preview is the first 4 characters of "request 5", while the length counts all 9.
        assertEquals("requ" to 9, firstPage[0].requestPreview to firstPage[0].requestLength)
        // Offset 4 skips the four newest, leaving only time 1.
        assertEquals(listOf(1L), repository.getLogOverviews(limit = 2, offset = 4, previewLength = 4).map { it.createTime })
        // The full request JSON is read by id, apart from the overview.
        assertEquals("request 5", repository.getRequestJson(firstPage[0].id))
        database.close()
    }
}
