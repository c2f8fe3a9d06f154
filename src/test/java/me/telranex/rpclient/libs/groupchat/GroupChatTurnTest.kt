/*
 * Exercises two group-chat planning steps. GroupChatSpeakerSelector picks which members reply
 * under each activation strategy, and GroupChatGreetingPlanner picks the opening messages for a
 * new group chat. The selector test loads one session, its three members and three messages
 * through GroupChatRepository, then varies only the strategy and self-response flag on copies of
 * the session. Muting, the last character speaker, names in the user's text, a manual trigger and
 * a forced character id each change the result.
 */
package me.telranex.rpclient.libs.groupchat

import androidx.room.Room
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import me.telranex.rpclient.feature.groupchatcreate.model.GroupChatGreetingCharacterItem
import me.telranex.rpclient.feature.groupchatcreate.model.GroupChatGreetingMode
import me.telranex.rpclient.libs.room.AppDatabase
import me.telranex.rpclient.libs.room.entity.Character
import me.telranex.rpclient.libs.room.entity.GroupChatMember
import me.telranex.rpclient.libs.room.entity.GroupChatMessage
import me.telranex.rpclient.libs.room.entity.GroupChatSession
import me.telranex.rpclient.libs.room.entity.GroupChatSession.ActivationStrategy
import me.telranex.rpclient.libs.room.repository.GroupChatRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GroupChatTurnTest {
    private val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java).allowMainThreadQueries().build()
    private val repository = GroupChatRepository(db, Gson())

    @After
    fun close() {
        db.close()
        stopKoin()
    }

    @Test
    fun selectsSpeakersByStrategy() = runBlocking {
        val (alice, bob, carol) = listOf("Alice", "Bob", "Carol").map {
            db.getCharacterDao().insertOrReplace(
                Character(name = it, avatar = "", characterTags = "[]", description = "", personality = "", scenario = "",
                    firstMessages = "[]", examplesOfDialogue = "", postHistoryInstructions = "")
            )
        }
        // The session starts as Natural with self-responses off; the members inserted after it
        // take their list index as the third argument, and the last flag is true only for Carol.
        val sessionId = db.getGroupChatSessionDao().insertOrReplace(
            GroupChatSession(title = "Tavern", createTime = 0, latestTime = 0, userName = "Kai", userDescription = "", scenario = "",
                userNote = "", lorebookEntrySet = "[]", worldInfoStateJson = "", systemPromptOverride = "", groupNudgePromptOverride = "",
                newGroupChatPromptOverride = "", activationStrategy = ActivationStrategy.Natural, allowSelfResponses = false,
                characterCardMode = GroupChatSession.CharacterCardMode.Swap, includeMutedCards = false, autoModeEnabled = false,
                trimOtherSpeakers = false, autoSummaryPaused = false)
        )
        // Carol is muted: she never replies, even when named.
        db.getGroupChatMemberDao().insertOrReplaceAll(listOf(alice, bob, carol).mapIndexed { i, id -> GroupChatMember(sessionId, id, i, id == carol) })
        // The helper blocks on its own because a local non-suspend fun cannot call the suspending
        // DAO directly.
        fun message(source: GroupChatMessage.Source, speaker: Long?, content: String) = runBlocking {
            db.getGroupChatMessageDao().insertOrReplace(GroupChatMessage(sessionId = sessionId, createTime = 0, source = source,
                content = content, speakerCharacterId = speaker, speakerNameSnapshot = "", generationBatchId = null))
        }
        message(GroupChatMessage.Source.User, null, "Evening, all")
        message(GroupChatMessage.Source.Character, alice, "Hello!")
        // The system line comes after Alice's reply, yet the checks below still treat Alice as the
        // last speaker.
        message(GroupChatMessage.Source.System, null, "The fire crackles.")
        val data = repository.getGroupChatData(sessionId)!!
        val selector = GroupChatSpeakerSelector()
        // Each call passes a session copy, so the loaded data never changes between checks; the
        // result is reduced to names in selection order.
        fun select(strategy: ActivationStrategy, text: String = "", self: Boolean = false, manual: Boolean = false, id: Long? = null) =
            selector.select(data.session.copy(activationStrategy = strategy, allowSelfResponses = self), data.members, data.messages,
                text, manual, id).map { it.character.name }

        // Names are matched regardless of case and kept in order of mention; muted Carol is
        // dropped, and Alice is allowed because self-responses are on.
        assertEquals(listOf("Bob", "Alice"), select(ActivationStrategy.Natural, "carol? bob, then Alice", self = true))
        // Alice spoke last, so without self-responses only Bob is left to pick.
        assertEquals(listOf("Bob"), select(ActivationStrategy.Natural, "nobody named"))
        // With self-responses on, List returns every unmuted member in member order.
        assertEquals(listOf("Alice", "Bob"), select(ActivationStrategy.List, self = true))
        // Turning self-responses off drops Alice as the last speaker.
        assertEquals(listOf("Bob"), select(ActivationStrategy.List))
        // Alice already spoke since the user's message; the pool leaves Bob.
        assertEquals(listOf("Bob"), select(ActivationStrategy.Pooled, self = true))
        // Manual mode picks nobody until triggered.
        assertEquals(emptyList<String>(), select(ActivationStrategy.Manual))
        // A trigger gives Bob, the only unmuted member who did not speak last.
        assertEquals(listOf("Bob"), select(ActivationStrategy.Manual, manual = true))
        // A given id picks that member directly, even Alice who spoke last with self-responses
        // off.
        assertEquals(listOf("Alice"), select(ActivationStrategy.Manual, id = alice))
        // A muted member yields nothing even when named by id under List.
        assertEquals(emptyList<String>(), select(ActivationStrategy.List, id = carol))
    }

    @Test
    fun plansGreetingsForEachMode() {
        val planner = GroupChatGreetingPlanner()
        val characters = listOf(
            GroupChatGreetingCharacterItem(1, "Alice", listOf("Hi", "Welcome")),
            GroupChatGreetingCharacterItem(2, "Bob", emptyList()),
            GroupChatGreetingCharacterItem(3, "Carol", listOf("Yo")),
        )
        // Fills the planner's other arguments with defaults: no character id, greeting index 0 and
        // empty custom text.
        fun plan(mode: GroupChatGreetingMode, id: Long? = null, index: Int = 0, custom: String = "") =
            planner.plan(mode, characters, id, index, custom)

        val random = plan(GroupChatGreetingMode.RandomPerCharacter)
        // Bob has no greetings, so random mode plans only for Alice and Carol, in input order, and
        // Alice's text is one of her greetings.
        assertEquals(listOf(1L, 3L), random.map { it.characterId })
        assertTrue(random[0].content in characters[0].greetings)
        // Manual mode takes the greeting at the given index, so index 1 for Alice gives "Welcome".
        assertEquals(listOf(PlannedGreeting(1, "Welcome")), plan(GroupChatGreetingMode.Manual, 1, 1))
        // A character with no greetings yields an empty plan rather than an index error.
        assertEquals(emptyList<PlannedGreeting>(), plan(GroupChatGreetingMode.Manual, 2, 0))
        // Custom text is trimmed and carries no character id.
        assertEquals(listOf(PlannedGreeting(null, "The doors open.")), plan(GroupChatGreetingMode.Custom, custom = " The doors open.\n"))
        // None plans nothing, whatever id, index and text are passed.
        assertEquals(emptyList<PlannedGreeting>(), plan(GroupChatGreetingMode.None, 1, 0, "ignored"))
    }
}
