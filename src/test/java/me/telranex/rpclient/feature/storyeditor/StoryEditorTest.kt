/*
 * Tests story creation and the story editor under Robolectric, using the repositories and database
 * of the application's Koin container together with a local StandInLLMServer that answers
 * generation requests. The provider helper saves an OpenAI-compatible provider pointing at that
 * server and selects it, so Continue in the editor streams the server's reply into the chapter.
 * The await helper moves the Compose clock and the main looper forward together while polling,
 * because saving and generation finish on other threads. The tests cover creating a story with two
 * characters, typing with autosave, continuing at the cursor, refusing a context over budget,
 * outline edits to chapters and volumes, and an archive round trip.
 */
package me.telranex.rpclient.feature.storyeditor

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextInputSelection
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.text.TextRange
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import me.telranex.rpclient.R
import me.telranex.rpclient.feature.storycreate.StoryCreateActivity
import me.telranex.rpclient.libs.AppModel
import me.telranex.rpclient.libs.llm.model.LLMProviderProtocol
import me.telranex.rpclient.libs.llm.model.LLMProviderType
import me.telranex.rpclient.libs.room.AppDatabase
import me.telranex.rpclient.libs.room.entity.Character
import me.telranex.rpclient.libs.room.entity.LLMProvider
import me.telranex.rpclient.libs.room.entity.StoryCharacter
import me.telranex.rpclient.libs.room.repository.CharacterRepository
import me.telranex.rpclient.libs.room.repository.LLMRepository
import me.telranex.rpclient.libs.room.repository.StoryRepository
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

@RunWith(RobolectricTestRunner::class)
class StoryEditorTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * The server starts as the test object is built; its port goes into the provider's base URL,
     * and tearDown stops it.
     */
    private val server = StandInLLMServer().start()
    /**
     * This is the container the application started, so the test's repositories share their data
     * with the screens.
     */
    private val koin = GlobalContext.get()
    private val stories = koin.get<StoryRepository>()
    private val db = koin.get<AppDatabase>()

    @After
    fun tearDown() {
        server.stop()
        stopKoin()
    }

    private fun str(id: Int, vararg args: Any) = context.getString(id, *args)

    /** Runs the main looper, its clock included, until done holds. */
    private fun await(done: () -> Boolean) {
        // Each round moves 200 ms of Compose time and 200 ms of looper time. After 150 rounds, 30
        // s of virtual time have passed. The real 20 ms sleep lets database and server threads
        // move on between polls.
        repeat(150) {
            compose.mainClock.advanceTimeBy(200)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            if (done()) return
            Thread.sleep(20)
        }
        // This throws IllegalStateException when the condition never holds.
        error("timed out")
    }

    private fun awaitNode(matcher: SemanticsMatcher) = await { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    private fun click(matcher: SemanticsMatcher) {
        awaitNode(matcher)
        // Only the first match is clicked, after waiting until at least one exists.
        compose.onAllNodes(matcher)[0].performClick()
    }

    /**
     * Requiring a click action keeps a plain label with the same text from matching.
     */
    private fun clickText(id: Int) = click(hasText(str(id)) and hasClickAction())

    /**
     * This assumes a single text field inside the open dialog and replaces whatever it holds.
     */
    private fun dialogType(text: String) = compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextReplacement(text)

    /**
     * The returned character id serves as a key in the character map given to createStory.
     */
    private fun character(name: String, description: String = "$name of the north.") = runBlocking {
        koin.get<CharacterRepository>().saveCharacter(
            Character(name = name, avatar = "", characterTags = "[]", description = description, personality = "", scenario = "",
                firstMessages = "[]", examplesOfDialogue = "", postHistoryInstructions = ""),
        )
    }

    private fun provider(contextTokens: Int) = runBlocking {
        // Selecting the saved provider is what sends the editor's generation requests to the local
        // server; contextTokens sets the budget a test checks.
        AppModel.selectedProviderId = koin.get<LLMRepository>().saveProvider(
            LLMProvider(
                name = "Stand-in", providerType = LLMProviderType.OpenAICompatible, protocol = LLMProviderProtocol.OpenAICompatible,
                baseUrl = "http://127.0.0.1:${server.port}/v1", apiKey = "key", model = "stand-in-chat", customHeadersJson = "{}",
                temperature = 1f, topP = 1f, maxTokens = 100, contextTokens = contextTokens, sendTemperature = true, sendTopP = true,
                promptPostProcessingMode = 0, isEnabled = true, createTime = 0, updateTime = 0,
            ),
        )
    }

    private fun open(storyId: Long) = ActivityScenario.launch<StoryEditorActivity>(
        Intent(context, StoryEditorActivity::class.java).putExtra(StoryEditorActivity.EXTRA_STORY_ID, storyId),
    )

    /**
     * The story is assumed to exist, so a null result fails the test here.
     */
    private fun chapters(storyId: Long) = runBlocking { stories.getEditorData(storyId)!!.chapters }

    @Test
    fun createsStoryWithTwoCharactersAndOpensIt() {
        character("Mira")
        character("Orin")
        ActivityScenario.launch<StoryCreateActivity>(Intent(context, StoryCreateActivity::class.java))
        awaitNode(hasSetTextAction())
        // The first text field on the create screen is taken to be the title.
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("Ash")
        for (name in listOf("Mira", "Orin")) {
            // The character list may not have laid out the name yet, so it is scrolled to first.
            compose.onNode(hasScrollAction()).performScrollToNode(hasText(name))
            click(hasText(name))
            if (name == "Mira") clickText(R.string.story_character_primary)
        }
        compose.onAllNodes(hasText(str(R.string.story_create_story)) and hasClickAction())[0].performClick()
        val application = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())
        var started: Intent? = null
        await { application.nextStartedActivity?.also { started = it } != null }

        // The assertions take 1 as the new story's id and 1 and 2 as the ids of Mira and Orin.
        assertEquals("Ash", runBlocking { db.getStoryDao().getById(1) }!!.title)
        // Primary is mode 0, Auto 2, in the order the characters were picked.
        assertEquals(listOf(StoryCharacter(1, 1, 0, 0), StoryCharacter(1, 2, 1, 2)), runBlocking { stories.getCharacters(1) })
        assertEquals(StoryEditorActivity::class.java.name, started!!.component?.className)
        assertEquals(1L, started!!.getLongExtra(StoryEditorActivity.EXTRA_STORY_ID, 0))
    }

    @Test
    fun typedTextIsAutosavedAndContinuationIsStreamedInAtTheCursor() {
        provider(8192)
        val storyId = runBlocking { stories.createStory("Ash", emptyMap(), emptySet()) }
        val chapterId = chapters(storyId).single().id
        runBlocking { stories.saveChapterContent(storyId, chapterId, 0, "Alpha Beta", "") }
        open(storyId)
        awaitNode(hasText("Alpha Beta"))
        val editor = compose.onNode(hasSetTextAction() and hasText("Alpha Beta"))
        // Position 10 is the end of "Alpha Beta", so " Gamma" is appended.
        editor.performTextInputSelection(TextRange(10))
        editor.performTextInput(" Gamma")
        await { chapters(storyId).single().content == "Alpha Beta Gamma" }
        // The saved indicator has to appear too, not only the stored text.
        awaitNode(hasText(str(R.string.story_saved)))

        // Position 5 falls right after "Alpha", so the generated text goes in between "Alpha" and
        // " Beta Gamma".
        compose.onNode(hasSetTextAction() and hasText("Alpha Beta Gamma")).performTextInputSelection(TextRange(5))
        clickText(R.string.story_continue)
        await { chapters(storyId).single().content.contains("Echo:") }
        val content = chapters(storyId).single().content
        // The stand-in's echo goes in at the cursor, a blank line after the text before it.
        assertTrue(content, content.startsWith("Alpha\n\nEcho: ") && content.endsWith(" Beta Gamma"))
        awaitNode(hasSetTextAction() and hasText(content))
        assertEquals(1, runBlocking { db.getStoryDao().getById(storyId) }!!.worldInfoGenerationStep)

        // Before a word that a space already divides, the text goes in with no added separator.
        val beta = content.indexOf("Beta")
        compose.onNode(hasSetTextAction() and hasText(content)).performTextInputSelection(TextRange(beta))
        clickText(R.string.story_continue)
        await { chapters(storyId).single().content.length > content.length }
        val next = chapters(storyId).single().content
        assertTrue(next, next.startsWith(content.take(beta) + "Echo: ") && next.endsWith("Beta Gamma"))
    }

    @Test
    fun requiredContextOverBudgetNamesTheLargestCharacter() {
        provider(300)
        // The description is 2000 characters of "x ", which the 300-token context cannot hold; the
        // map gives the character mode 0.
        val storyId = runBlocking { stories.createStory("Ash", mapOf(character("Big", "x ".repeat(1000)) to 0), emptySet()) }
        open(storyId)
        clickText(R.string.story_continue)
        awaitNode(hasText(str(R.string.story_generation_largest_characters, "Big"), substring = true))
        // Only the part after the first ';' of the budget message is matched, so the text before
        // it, formatted with 0 here, is not compared.
        compose.onNode(hasText(str(R.string.story_generation_budget, 0, 200).substringAfter(";"), substring = true)).assertExists()
        // A refused request writes nothing into the chapter.
        assertEquals("", chapters(storyId).single().content)
    }

    @Test
    fun outlineAddsRenamesMovesAndDeletesChapters() {
        val storyId = runBlocking { stories.createStory("Ash", emptyMap(), emptySet()) }
        open(storyId)
        click(hasContentDescription(str(R.string.story_open_outline)))
        click(hasContentDescription(str(R.string.story_add_volume)))
        dialogType("Book")
        clickText(R.string.confirm)
        // The volume is written asynchronously, so the test waits for it before adding the
        // chapter.
        await { runBlocking { stories.getEditorData(storyId)!!.volumes }.isNotEmpty() }
        click(hasContentDescription(str(R.string.story_add_chapter)))
        dialogType("Two")
        clickText(R.string.confirm)
        // The new story's own first chapter plus "Two" makes two.
        await { chapters(storyId).size == 2 }

        // A new chapter opens in the editor; its row in the outline holds the menu.
        click(hasContentDescription(str(R.string.story_open_outline)))
        // The menu button is told apart from the other rows' buttons by an ancestor that contains
        // the chapter's title.
        val menu = hasContentDescription(str(R.string.more)) and hasAnyAncestor(hasText("Two", substring = true))
        click(menu)
        clickText(R.string.rename)
        dialogType("Three")
        clickText(R.string.confirm)
        await { chapters(storyId).any { it.title == "Three" } }

        val volumeId = runBlocking { stories.getEditorData(storyId)!!.volumes }.single().id
        click(hasContentDescription(str(R.string.more)) and hasAnyAncestor(hasText("Three", substring = true)))
        clickText(R.string.story_move_chapter)
        // In the move dialog, the target volume is picked by its title.
        click(hasText("Book") and hasAnyAncestor(isDialog()))
        clickText(R.string.confirm)
        await { chapters(storyId).single { it.title == "Three" }.volumeId == volumeId }

        click(hasContentDescription(str(R.string.more)) and hasAnyAncestor(hasText("Three", substring = true)))
        clickText(R.string.story_delete_chapter)
        clickText(R.string.delete)
        // After the deletion, only the chapter the story was created with, titled "Ash", remains.
        await { chapters(storyId).map { it.title } == listOf("Ash") }
    }

    @Test
    fun exportedArchiveImportsAsNewStoryWithTheSameChapters() {
        val storyId = runBlocking {
            val id = stories.createStory("Ash", emptyMap(), emptySet())
            // The story then holds "Ash" outside any volume and "Two" inside "Book", each with its
            // content set from its title.
            stories.createChapter(id, stories.createVolume(id, "Book"), "Two")
            chapters(id).forEach { stories.saveChapterContent(id, it.id, 0, "Text of ${it.title}", "") }
            id
        }
        val scenario = open(storyId)
        val file = File(context.filesDir, "story.json")
        // Opens the file actions menu and picks an action. It waits for the document request that
        // action starts, then answers it with the shared file's URI.
        fun pick(action: Int) {
            click(hasContentDescription(str(R.string.story_file_actions)))
            clickText(action)
            var request: Intent? = null
            await {
                scenario.onActivity { request = shadowOf(it).nextStartedActivityForResult?.intent }
                request != null
            }
            scenario.onActivity { shadowOf(it).receiveResult(request, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file))) }
        }
        pick(R.string.story_export_archive)
        await { file.length() > 0 }
        pick(R.string.story_import_archive)
        // After the import, the choice to create a new story is taken.
        clickText(R.string.story_import_create)
        // The imported copy is found under the next story id.
        await { runBlocking { db.getStoryDao().getById(storyId + 1) } != null }

        // Each chapter maps to its title, its content, and the title of its volume, or null when
        // it has none.
        fun outline(id: Long) = runBlocking { stories.getEditorData(id)!! }.let { data ->
            data.chapters.map { Triple(it.title, it.content, data.volumes.firstOrNull { v -> v.id == it.volumeId }?.title) }
        }
        assertEquals(listOf(Triple("Ash", "Text of Ash", null), Triple("Two", "Text of Two", "Book")), outline(storyId + 1))
        assertEquals(outline(storyId), outline(storyId + 1))
    }
}
