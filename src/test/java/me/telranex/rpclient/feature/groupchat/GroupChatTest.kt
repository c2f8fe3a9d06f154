/*
 * Runs Robolectric Compose tests for creating a group chat and for what the group chat screen
 * does: speaker order, muting, failed replies, member reordering and summaries. The tests use the
 * app's Koin graph and database, reached through getters that resolve from GlobalContext on each
 * use. The session helper saves a provider aimed at the local StandInLLMServer and selects it in
 * AppModel. It then stores three characters and a session, launches GroupChatActivity and waits
 * for its title, so each test starts on a loaded screen. Every check idles the main looper while
 * it polls, then reads the outcome back from GroupChatRepository rather than from the UI alone.
 */
package me.telranex.rpclient.feature.groupchat

import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import me.telranex.rpclient.R
import me.telranex.rpclient.feature.groupchatcreate.GroupChatCreateActivity
import me.telranex.rpclient.libs.AppModel
import me.telranex.rpclient.libs.room.AppDatabase
import me.telranex.rpclient.libs.room.entity.Character
import me.telranex.rpclient.libs.room.entity.GroupChatMessage
import me.telranex.rpclient.libs.room.entity.GroupChatSession
import me.telranex.rpclient.libs.room.entity.GroupChatSession.ActivationStrategy
import me.telranex.rpclient.libs.room.entity.LLMProvider
import me.telranex.rpclient.libs.llm.model.LLMProviderProtocol
import me.telranex.rpclient.libs.llm.model.LLMProviderType
import me.telranex.rpclient.libs.room.repository.GroupChatRepository
import me.telranex.rpclient.libs.room.repository.LLMRepository
import me.telranex.rpclient.stubs.StandInLLMServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

// The app's own Koin wiring and database; the provider points at the stand-in server.
@Config(qualifiers = "w400dp-h2000dp")
@RunWith(RobolectricTestRunner::class)
class GroupChatTest {
    /**
     * An empty compose rule owns no activity; each test launches its own with ActivityScenario,
     * and the rule queries whatever composition is then on screen.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * JUnit builds a new instance for each test, so each test gets its own running server, and its
     * port is written into the provider's base URL.
     */
    private val mServer = StandInLLMServer().start()
    private val mContext = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Getters, not stored values, so Koin is looked up only when a test runs and always gives the
     * instance from the current Koin context.
     */
    private val mDb get() = GlobalContext.get().get<AppDatabase>()
    private val mRepository get() = GlobalContext.get().get<GroupChatRepository>()

    @After
    fun tearDown() {
        // The server is stopped before Koin so that no test leaves a listening port behind.
        mServer.stop()
        // Koin is global, so stopping it keeps this test's singles out of the next test.
        stopKoin()
    }

    /**
     * Returns the new row id from insertOrReplace. The two greetings in firstMessages let the
     * creation test check that each member's opening line is one of its own.
     */
    private fun character(name: String) = runBlocking {
        mDb.getCharacterDao().insertOrReplace(
            Character(name = name, avatar = "", characterTags = "[]", description = "", personality = "", scenario = "",
                firstMessages = """["Hi from $name", "Hey from $name"]""", examplesOfDialogue = "", postHistoryInstructions = ""),
        )
    }

    /** A session of Ann, Bo and Cy in that order, with a provider on the stand-in server. */
    private fun session(strategy: ActivationStrategy, vararg messages: String): Pair<Long, List<Long>> = runBlocking {
        // Selecting the provider in AppModel is what points generation at the local server;
        // maxTokens of 64 stays below contextTokens of 4096.
        AppModel.selectedProviderId = GlobalContext.get().get<LLMRepository>().saveProvider(
            LLMProvider(name = "Stand-in", providerType = LLMProviderType.OpenAICompatible, protocol = LLMProviderProtocol.OpenAICompatible,
                baseUrl = "http://127.0.0.1:${mServer.port}/v1/", apiKey = "key", model = "stand-in-chat", customHeadersJson = "{}",
                requestBodyPatchJson = "{}", temperature = 0.7f, topP = 0.9f, maxTokens = 64, contextTokens = 4096, sendTemperature = false,
                sendTopP = false, promptPostProcessingMode = 0, isEnabled = true, createTime = 0, updateTime = 0),
        )
        // The ids keep the order Ann, Bo, Cy, so ids[0], ids[1] and ids[2] in the tests mean those
        // three.
        val ids = listOf("Ann", "Bo", "Cy").map(::character)
        // Each vararg text becomes a user message from Kai, so the summary test begins with two
        // messages and no replies.
        val id = mRepository.createSession(
            GroupChatSession(title = "Tavern", createTime = 0, latestTime = 0, userName = "Kai", userDescription = "", scenario = "",
                userNote = "", lorebookEntrySet = "[]", worldInfoStateJson = "[]", systemPromptOverride = "", groupNudgePromptOverride = "",
                newGroupChatPromptOverride = "", activationStrategy = strategy, allowSelfResponses = true,
                characterCardMode = GroupChatSession.CharacterCardMode.Swap, includeMutedCards = false, autoModeEnabled = false,
                trimOtherSpeakers = true, autoSummaryPaused = false),
            ids,
            messages.map { GroupChatMessage(sessionId = 0, createTime = 0, source = GroupChatMessage.Source.User, content = it,
                speakerCharacterId = null, speakerNameSnapshot = "Kai", generationBatchId = null) },
        )
        // The session id travels as a string extra, which GroupChatActivity.EXTRA_SESSION_ID
        // names.
        ActivityScenario.launch<GroupChatActivity>(
            Intent(mContext, GroupChatActivity::class.java).putExtra(GroupChatActivity.EXTRA_SESSION_ID, id.toString()),
        )
        // Waits up to 10 seconds for the title, so no test taps the screen before the session is
        // loaded.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Tavern").fetchSemanticsNodes().isNotEmpty() }
        id to ids
    }

    /**
     * The !! fails the test outright if the session can't be read back.
     */
    private fun data(id: Long) = runBlocking { mRepository.getGroupChatData(id)!! }

    // The replies arrive on the main looper, which runs only when idled.
    private fun waitFor(condition: () -> Boolean) = rule.waitUntil(20_000) {
        // Idling first lets posted replies and state changes run before the condition is checked
        // again.
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    @Test
    fun createsAGroupOfThreeWithOneRandomGreetingEach() {
        // Dee is stored but never picked, so the member check below also shows that unselected
        // characters stay out.
        val ids = listOf("Ann", "Bo", "Cy").map(::character)
        character("Dee")
        val scenario = ActivityScenario.launch(GroupChatCreateActivity::class.java)
        waitFor { rule.onAllNodesWithText("Ann").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Ann").performClick()
        rule.onNodeWithText("Create").performClick()
        // Create with only Ann picked is refused, and the toast text is compared with the string
        // resource.
        assertEquals(mContext.getString(R.string.group_chat_select_at_least_two), ShadowToast.getTextOfLatestToast())
        listOf("Bo", "Cy").forEach { rule.onNodeWithText(it).performClick() }
        rule.onNodeWithText("Create").performClick()
        val app = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())
        // peek leaves the intent queued, so nextStartedActivity below can still take it.
        waitFor { app.peekNextStartedActivity() != null }

        val id = runBlocking { mRepository.getSessionOverviews().single().sessionId }
        val data = data(id)
        assertEquals(ids.toSet(), data.members.map { it.character.id }.toSet())
        // One greeting per member, in member order, so the speakers of the messages match the
        // member list one to one.
        assertEquals(data.members.map { it.character.id }, data.messages.map { it.speakerCharacterId })
        // Each greeting is checked against the two firstMessages stored for its speaker, since
        // either one may be picked.
        assertTrue(data.messages.all { it.content in listOf("Hi from ${it.speakerNameSnapshot}", "Hey from ${it.speakerNameSnapshot}") })
        val next = app.nextStartedActivity
        assertEquals(GroupChatActivity::class.java.name, next.component?.className)
        assertEquals(id.toString(), next.getStringExtra(GroupChatActivity.EXTRA_SESSION_ID))
        scenario.close()
    }

    @Test
    fun listSpeakersReplyInOrderSkippingTheMutedOneThenAPickedSpeakerReplies() {
        val (id, ids) = session(ActivationStrategy.List)
        // Muting Bo (ids[1]) makes the List strategy go Ann then Cy, so the expected speakers are
        // null for the user, then ids[0], ids[2].
        runBlocking { mDb.getGroupChatMemberDao().updateMuted(id, ids[1], true) }
        rule.onNode(hasSetTextAction()).performTextInput("hello all")
        rule.onNodeWithContentDescription("Send").performClick()
        // Mid-run the latest reply is a blank placeholder; the run is over when Stop is gone.
        fun over(count: Int) = data(id).messages.let { it.size == count && it.none { m -> m.content.isBlank() } } &&
            rule.onAllNodesWithContentDescription("Stop").fetchSemanticsNodes().isEmpty()
        // Three messages means the user's plus two replies.
        waitFor { over(3) }
        val replies = data(id).messages
        assertEquals(listOf(null, ids[0], ids[2]), replies.map { it.speakerCharacterId })
        assertEquals("hello all", replies[0].content)
        // The reply is read back from the server's answer, which ends with the user's text.
        assertTrue(replies[1].content.endsWith("hello all"))

        rule.onNodeWithContentDescription("Choose who speaks").performClick()
        // Picking Ann from the speaker chooser adds exactly one reply, which makes the fourth
        // message.
        rule.onNodeWithText("Ann").performClick()
        waitFor { over(4) }
        assertEquals(ids[0], data(id).messages.last().speakerCharacterId)

        // A failed reply is reported and its blank placeholder is dropped.
        val providers = GlobalContext.get().get<LLMRepository>()
        // Saving the selected provider again with a blank API key makes the next request fail as
        // unauthorized.
        runBlocking { providers.saveProvider(providers.getProviderById(AppModel.selectedProviderId)!!.copy(apiKey = "")) }
        rule.onNode(hasSetTextAction()).performTextInput("again")
        rule.onNodeWithContentDescription("Send").performClick()
        waitFor { ShadowToast.shownToastCount() > 0 }
        assertEquals(mContext.getString(R.string.generation_error_unauthorized), ShadowToast.getTextOfLatestToast())
        // After the four earlier messages only the user's "again" is left, which shows the failed
        // reply's placeholder was removed.
        assertEquals(listOf("again"), data(id).messages.drop(4).map { it.content })
    }

    @Test
    fun dragReordersMembersAndSummariesAreStoredAndRestored() {
        // Natural strategy with two seeded user messages, so a summary has an earlier message to
        // cover.
        val (id, ids) = session(ActivationStrategy.Natural, "We meet at dawn.", "Bring the map.")
        rule.onNodeWithContentDescription("Group chat settings").performClick()
        waitFor { rule.onAllNodesWithText("Bo").fetchSemanticsNodes().isNotEmpty() }
        // Holding for a second before moving starts a long-press drag; 60 pixels down moves Ann
        // below Bo.
        rule.onNodeWithText("Ann").performTouchInput {
            down(center)
            advanceEventTime(1_000)
            moveBy(Offset(0f, 60f))
            up()
        }
        // The stored member order becomes Bo, Ann, Cy.
        waitFor { data(id).members.map { it.character.id } == listOf(ids[1], ids[0], ids[2]) }

        rule.onNodeWithText("Summarize now").performScrollTo().performClick()
        // The button reads Summarize now again once the sheet is no longer busy.
        fun idle() = rule.onAllNodesWithText("Summarize now").fetchSemanticsNodes().isNotEmpty()
        waitFor { data(id).summary != null && idle() }
        val first = data(id).summary!!
        // The latest message is left out of a summary.
        assertEquals(data(id).messages.first().id, first.coveredMessageId)
        // A third message gives the second summary something new, so it is stored as a new row
        // with a different id.
        runBlocking {
            mRepository.createMessage(GroupChatMessage(sessionId = id, createTime = 1, source = GroupChatMessage.Source.User,
                content = "And a lantern.", speakerCharacterId = null, speakerNameSnapshot = "Kai", generationBatchId = null))
        }
        rule.onNodeWithText("Summarize now").performClick()
        waitFor { data(id).summary?.id != first.id && idle() }
        // Restoring brings back the first summary's row, which shows that earlier summaries are
        // kept.
        rule.onNodeWithText("Restore previous summary").performClick()
        waitFor { data(id).summary?.id == first.id }
    }
}
