/*
 * Tests chat creation under Robolectric: a character with an alternate greeting is saved through
 * Koin, picked in ChatCreateActivity with that greeting, and the chat is created. The test then
 * reads the session id from the started ChatActivity and checks, through the repository, the
 * stored session's character, title and only message.
 */
package me.telranex.rpclient.feature.chatcreate

import android.app.Application
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import me.telranex.rpclient.R
import me.telranex.rpclient.feature.chat.ChatActivity
import me.telranex.rpclient.libs.room.entity.Character
import me.telranex.rpclient.libs.room.repository.CharacterRepository
import me.telranex.rpclient.libs.room.repository.ChatRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChatCreateScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val mApplication = ApplicationProvider.getApplicationContext<Application>()
    private inline fun <reified T : Any> koin(): T = GlobalContext.get().get()

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun createsTheChatWithTheSecondGreetingAndOpensIt() {
        val characterId = runBlocking {
            koin<CharacterRepository>().saveCharacter(
                Character(name = "Luna", avatar = "", characterTags = "[\"fox\"]", description = "A fox spirit.", personality = "", scenario = "",
                    firstMessages = "[\"Hello, traveler.\"]", alternateGreetings = "[\"Welcome back.\"]", examplesOfDialogue = "", postHistoryInstructions = ""),
            )
        }
        ActivityScenario.launch(ChatCreateActivity::class.java)
        // The character list loads asynchronously, so the test waits up to five seconds for the
        // name to appear.
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("Luna")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Luna").performClick()
        // Scrolls the single scrollable container until the alternate greeting is on screen.
        // onNode fails if there is more than one scrollable.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Welcome back."))
        compose.onNodeWithText("Welcome back.").performClick()
        compose.onNodeWithText(mApplication.getString(R.string.create_chat)).performClick()
        // Polls with idling until an activity has been started. peek leaves the record in place,
        // so the next line can take it.
        compose.waitUntil(5_000) {
            compose.waitForIdle()
            shadowOf(mApplication).peekNextStartedActivity() != null
        }

        val started = shadowOf(mApplication).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, started.component?.className)
        // The extra is a String holding the session id and is parsed to a Long.
        val sessionId = started.getStringExtra(ChatActivity.EXTRA_SESSION_ID)!!.toLong()
        runBlocking {
            val session = koin<ChatRepository>().getSessionById(sessionId)!!
            // The session is expected to be titled with the character's name.
            assertEquals(listOf(characterId, "Luna"), listOf(session.characterId, session.title))
            assertEquals(listOf("Welcome back."), koin<ChatRepository>().getMessages(sessionId).map { it.content })
        }
    }
}
