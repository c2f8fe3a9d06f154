/*
 * Runs the request log list, the JSON viewer opened from it, the clear action and the token usage
 * summary against rows that each test writes through LLMRequestLogRepository. setUp builds a new
 * in-memory database and a repository over it, and puts only that repository into Koin, where the
 * activities look it up. Each test then launches an activity, polls until some text appears, and
 * checks nodes or the repository. tearDown stops Koin, so the next setUp can start it again.
 */
package me.telranex.rpclient.feature.requestlog

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.room.Room
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import me.telranex.rpclient.feature.jsonviewer.JsonViewerActivity
import me.telranex.rpclient.feature.tokenusage.TokenUsageActivity
import me.telranex.rpclient.libs.room.RequestLogDatabase
import me.telranex.rpclient.libs.room.entity.LLMRequestLog
import me.telranex.rpclient.libs.room.repository.LLMRequestLogRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// A plain Application: Koin holds only what these screens use, over an in-memory log database.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RequestLogScreensTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * The same instance serves as the Koin single and as the object the tests seed and query.
     */
    private lateinit var mRepository: LLMRequestLogRepository

    @Before
    fun setUp() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        // A new in-memory database per test means no rows carry over between tests.
        val database = Room.inMemoryDatabaseBuilder(context, RequestLogDatabase::class.java).build()
        mRepository = LLMRequestLogRepository(database)
        startKoin {
            androidContext(context)
            // The single returns the instance already built instead of building one from the
            // container.
            modules(module { single { mRepository } })
        }
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * Every row shares one timestamp, and its third field is the label shown before the model in
     * list rows, as in "Stub · model-23".
     */
    private fun addLog(model: String, response: String, stream: Boolean = false) = runBlocking {
        mRepository.addLog(LLMRequestLog(0, 1_700_000_000_000, "Stub", "OpenAI", "OpenAI", model, stream, "{}", response))
    }

    /**
     * Matching is by exact text; waitUntil throws if nothing appears within 5 s.
     */
    private fun waitForText(text: String) =
        rule.waitUntil(5_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun listsNewestFirstAndLoadsTheNextPageOnScroll() {
        (1..23).forEach { addLog("model-$it", "{}") }
        ActivityScenario.launch(RequestLogActivity::class.java)
        waitForText("Stub · model-23")
        val list = rule.onNode(hasScrollAction())
        // The page title, then the first page of twenty rows, newest first.
        assertTrue(runCatching { list.performScrollToIndex(21) }.isFailure)
        // Index 20 is the twentieth row: counting down from model-23, that is model-4.
        list.performScrollToIndex(20)
        rule.onNodeWithText("Stub · model-4").assertExists()
        // Reaching the end asks for the next page.
        rule.waitUntil(5_000) { runCatching { list.performScrollToIndex(23) }.isSuccess }
        waitForText("Stub · model-1")
    }

    @Test
    fun opensTheResponseInTheJsonViewerAndDescends() {
        addLog("gpt", """{"model":"gpt","choices":[{"message":{"role":"assistant","content":"Hi"}}]}""")
        val scenario = ActivityScenario.launch(RequestLogActivity::class.java)
        waitForText("Stub · gpt")
        // Each row shows more than one "View JSON" action, and the second one is clicked here.
        rule.onAllNodesWithText("View JSON")[1].performClick()
        var next: Intent? = null
        // Under Robolectric, starting an activity only records the intent. The test polls for that
        // intent and then launches the JSON viewer with it by hand.
        rule.waitUntil(5_000) {
            scenario.onActivity { next = shadowOf(it).nextStartedActivity }
            next != null
        }
        ActivityScenario.launch<JsonViewerActivity>(next)
        waitForText("choices")
        // The top level lists the object's keys; clicking a key and then "[0]" opens the nested
        // levels until "message" shows.
        rule.onNodeWithText("model").assertExists()
        rule.onNodeWithText("choices").performClick()
        rule.onNodeWithText("[0]").performClick()
        rule.onNodeWithText("message").assertExists()
    }

    @Test
    fun clearAllEmptiesTheLog() {
        addLog("a", "{}")
        addLog("b", "{}")
        ActivityScenario.launch(RequestLogActivity::class.java)
        waitForText("Stub · b")
        rule.onNodeWithContentDescription("Clear logs").performClick()
        // Clearing needs a confirmation dialog before anything is deleted.
        rule.onNodeWithText("Confirm").performClick()
        waitForText("No request logs")
        // Once the table is empty, the overview query returns no rows.
        assertEquals(0, runBlocking { mRepository.getLogOverviews(10, 0, 10) }.size)
    }

    @Test
    fun tokenUsageSumsTheLoggedUsage() {
        // The expected totals come from three usages. Prompt tokens are 10 + 20 + 7 = 37,
        // completion tokens are 5 + 8 + 3 = 16, and totals are 15 + 28 + 10 = 53. In the streamed
        // logs, the chunk with null usage adds nothing, and only the last usageMetadata chunk of
        // "c" counts. The error row adds nothing.
        addLog("a", """{"usage":{"prompt_tokens":10,"completion_tokens":5,"total_tokens":15}}""")
        addLog(
            "b",
            "data: {\"choices\":[],\"usage\":null}\n" +
                "data: {\"choices\":[],\"usage\":{\"prompt_tokens\":20,\"completion_tokens\":8,\"total_tokens\":28}}\n" +
                "data: [DONE]",
            true,
        )
        addLog(
            "c",
            "data: {\"usageMetadata\":{\"promptTokenCount\":7,\"candidatesTokenCount\":1,\"totalTokenCount\":8}}\n\n" +
                "data: {\"usageMetadata\":{\"promptTokenCount\":7,\"candidatesTokenCount\":3,\"totalTokenCount\":10}}",
            true,
        )
        addLog("a", """{"error":{"message":"rate limited"}}""")
        ActivityScenario.launch(TokenUsageActivity::class.java)
        waitForText("All models")
        listOf("37", "16", "53").forEach { rule.onNodeWithText(it).assertExists() }
    }
}
