/*
 * Runs Robolectric Compose tests of the main screen, which is reached through the package's
 * launcher intent. They cover the home list's order and filters, renaming and deleting selected
 * items, settings that must survive a relaunch, and importing a chat archive file. Rows are seeded
 * straight through the DAOs of the app's own Koin-provided database. Results are then read back
 * through the repositories the screen uses. The launch helper first checks that the launcher
 * intent targets MainActivity, and stopKoin after each test gives the next one a fresh graph.
 */
package me.telranex.rpclient.feature.main

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.lifecycle.ViewModelProvider
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.coroutines.runBlocking
import me.telranex.rpclient.R
import me.telranex.rpclient.feature.main.presentation.MainUiIntent
import me.telranex.rpclient.feature.storyeditor.StoryEditorActivity
import me.telranex.rpclient.libs.AppModel
import me.telranex.rpclient.libs.chat.ArchivedChatMessage
import me.telranex.rpclient.libs.chat.ChatArchive
import me.telranex.rpclient.libs.chat.ChatArchiveCodec
import me.telranex.rpclient.libs.llm.model.LLMProviderProtocol
import me.telranex.rpclient.libs.llm.model.LLMProviderType
import me.telranex.rpclient.libs.room.AppDatabase
import me.telranex.rpclient.libs.room.entity.Character
import me.telranex.rpclient.libs.room.entity.ChatMessage
import me.telranex.rpclient.libs.room.entity.ChatSession
import me.telranex.rpclient.libs.room.entity.GroupChatMember
import me.telranex.rpclient.libs.room.entity.GroupChatSession
import me.telranex.rpclient.libs.room.entity.LLMProvider
import me.telranex.rpclient.libs.room.entity.Story
import me.telranex.rpclient.libs.room.repository.ChatRepository
import me.telranex.rpclient.libs.room.repository.GroupChatRepository
import me.telranex.rpclient.libs.room.repository.LLMRepository
import me.telranex.rpclient.libs.room.repository.StoryRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class MainScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Resolves any type from the current global Koin context at call time.
     */
    private inline fun <reified T : Any> koin(): T = GlobalContext.get().get()
    /**
     * A getter, so the database is looked up from Koin only when a test uses it.
     */
    private val db get() = koin<AppDatabase>()
    private fun str(id: Int, vararg args: Any) = context.getString(id, *args)

    @After
    fun tearDown() {
        // The app starts Koin, so it is stopped here to keep one test's singles out of the next.
        stopKoin()
    }

    private fun launch(): ActivityScenario<Activity> {
        // checkNotNull fails the test if the package has no launcher activity.
        val intent = checkNotNull(context.packageManager.getLaunchIntentForPackage(context.packageName))
        // Checks that the launcher entry opens MainActivity before launching it.
        assertEquals(MainActivity::class.java.name, intent.component?.className)
        return ActivityScenario.launch(intent)
    }

    private fun ComposeTestRule.await(matcher: SemanticsMatcher) =
        waitUntil(5_000) { onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Waits for the Settings label before clicking it, since the screen may still be composing.
     */
    private fun openSettings() {
        compose.await(hasText(str(R.string.settings)))
        compose.onNodeWithText(str(R.string.settings)).performClick()
    }

    /**
     * Seeds one item of each kind with rising times: the chat at 1 000, the story at 2 000, the
     * group at 3 000. Newest first gives Expedition, Rain, Night train. Returns the three row ids.
     */
    private fun seedHome(): Triple<Long, Long, Long> = runBlocking {
        val luna = db.getCharacterDao().insertOrReplace(Character(name = "Luna", avatar = "", characterTags = "[]", description = "", personality = "", scenario = "", firstMessages = "[]", examplesOfDialogue = "", postHistoryInstructions = ""))
        val chat = db.getChatSessionDao().insertOrReplace(ChatSession(characterId = luna, createTime = 1_000, latestTime = 1_000, lorebookEntrySet = "[]", title = "Night train", userNote = "", userName = "", userDescription = "", creatorNotes = null, worldInfoStateJson = "[]", autoSummaryPaused = false))
        db.getChatMessageDao().insertOrReplace(ChatMessage(sessionId = chat, createdAt = 1_000, source = ChatMessage.Source.Assistant, content = "City lights recede"))
        val group = db.getGroupChatSessionDao().insertOrReplace(
            GroupChatSession(title = "Expedition", createTime = 3_000, latestTime = 3_000, userName = "", userDescription = "", scenario = "", userNote = "", lorebookEntrySet = "[]", worldInfoStateJson = "[]", systemPromptOverride = "", groupNudgePromptOverride = "", newGroupChatPromptOverride = "", activationStrategy = GroupChatSession.ActivationStrategy.Natural, allowSelfResponses = false, characterCardMode = GroupChatSession.CharacterCardMode.Swap, includeMutedCards = false, autoModeEnabled = false, trimOtherSpeakers = false, autoSummaryPaused = false),
        )
        // Luna joins the group, so the group and the single chat share one character.
        db.getGroupChatMemberDao().insertOrReplace(GroupChatMember(group, luna, 0, false))
        val story = db.getStoryDao().insertOrReplace(Story(title = "Rain", memory = "", summary = "", authorNote = "", worldInfoGenerationStep = 0, revision = 0, createTime = 2_000, latestTime = 2_000))
        Triple(chat, group, story)
    }

    @Test
    fun launcherOpensHomeWithItemsNewestFirstAndFilters() {
        val story = seedHome().third
        launch()
        compose.await(hasText("Night train"))
        // A smaller y in the root means higher on screen, so the check below asserts newest-first
        // order.
        val top = { title: String -> compose.onNodeWithText(title).fetchSemanticsNode().positionInRoot.y }
        assertTrue(top("Expedition") < top("Rain") && top("Rain") < top("Night train"))

        // The story filter shows only Rain; the group filter then shows only Expedition, and the
        // single filter only Night train.
        compose.onNodeWithText(str(R.string.home_content_filter_story)).performClick()
        compose.onNodeWithText("Rain").assertExists()
        compose.onNodeWithText("Night train").assertDoesNotExist()
        compose.onNodeWithText(str(R.string.home_session_filter_group)).performClick()
        compose.onNodeWithText("Expedition").assertExists()
        compose.onNodeWithText("Rain").assertDoesNotExist()
        compose.onNodeWithText(str(R.string.home_session_filter_single)).performClick()
        compose.onNodeWithText("Night train").assertExists()
        // The chats of one character collapse under its group header.
        compose.onNodeWithContentDescription(str(R.string.collapse_session_group)).performClick()
        compose.onNodeWithText("Night train").assertDoesNotExist()

        compose.onNodeWithText(str(R.string.home_content_filter_story)).performClick()
        compose.onNodeWithText("Rain").performClick()
        var started: Intent? = null
        // Polls until an activity is started and keeps the intent, which nextStartedActivity takes
        // out of the queue.
        compose.waitUntil(5_000) { shadowOf(context as Application).nextStartedActivity?.also { started = it } != null }
        assertEquals(StoryEditorActivity::class.java.name, started!!.component?.className)
        // The editor gets the seeded story's id as a long extra; 0 is returned if the extra is
        // missing.
        assertEquals(story, started!!.getLongExtra(StoryEditorActivity.EXTRA_STORY_ID, 0))
    }

    @Test
    fun renameAndDeleteOfSelectedItemsReachTheDatabase() {
        val (chat, group, story) = seedHome()
        val scenario = launch()
        compose.await(hasText("Night train"))
        // The ancestor match picks the overflow button of the Night train row, not that of another
        // row.
        compose.onNode(hasContentDescription(str(R.string.more)) and hasAnyAncestor(hasText("Night train"))).performClick()
        compose.onNodeWithText(str(R.string.rename)).performClick()
        // Typing into a text field inside a dialog window never lets Robolectric idle, so the
        // dialog's confirm is sent as the intent it emits.
        scenario.onActivity { ViewModelProvider(it as MainActivity)[MainViewModel::class.java].emit(MainUiIntent.ConfirmRename("Night bus")) }
        compose.await(hasText("Night bus"))

        // A long click starts selection mode; a plain click on Expedition then adds it, giving a
        // count of 2.
        compose.onNodeWithText("Rain").performTouchInput { longClick() }
        compose.onNodeWithText("Expedition").performClick()
        compose.onNodeWithText(str(R.string.selected_count, 2)).assertExists()
        compose.onNodeWithContentDescription(str(R.string.delete)).performClick()
        // The first Delete is the toolbar icon found by description; this one is the confirm
        // button found by text.
        compose.onNodeWithText(str(R.string.delete)).performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Rain").fetchSemanticsNodes().isEmpty() }
        runBlocking {
            assertNull(koin<GroupChatRepository>().getSessionById(group))
            assertTrue(koin<StoryRepository>().getAllStories().none { it.id == story })
            // The renamed chat was not selected, so it survives the delete with its new title.
            assertEquals("Night bus", koin<ChatRepository>().getSessionById(chat)?.title)
        }
    }

    @Test
    fun settingsChangesAreStoredAndShownAfterRelaunch() {
        val providerId = runBlocking {
            db.getLLMProviderDao().insertOrReplace(
                LLMProvider(name = "Local", providerType = LLMProviderType.entries.first(), protocol = LLMProviderProtocol.entries.first(), baseUrl = "http://127.0.0.1:1/v1", apiKey = "k", model = "m", customHeadersJson = "{}", temperature = 0.7f, topP = 0.9f, maxTokens = 512, contextTokens = 8192, sendTemperature = true, sendTopP = true, promptPostProcessingMode = 0, isEnabled = true, createTime = 0, updateTime = 0),
            )
        }
        // The settings list is found as the scrollable node, which performScrollToNode needs to
        // reach items below the fold.
        val settingsList = hasScrollAction()
        val autoSummary = isToggleable() and hasText(str(R.string.auto_summarize))
        // use closes the first scenario before the relaunch below, so the second launch must load
        // everything from storage.
        launch().use {
            openSettings()
            compose.await(hasText("Local"))
            // The first editable field on the settings screen gets "Traveler", which is checked
            // again after the relaunch.
            compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("Traveler")
            compose.onNodeWithText(str(R.string.preset)).performClick()
            // The creative preset's label carries its temperature, 1.0, which the wait below
            // expects on the stored provider.
            compose.onNodeWithText("${str(R.string.parameter_preset_creative)} · 1.0").performClick()
            compose.onNode(settingsList).performScrollToNode(hasText(str(R.string.conversation_summary_memory)))
            // Opens the summary memory section, which holds the auto summarize toggle.
            compose.onNodeWithText(str(R.string.conversation_summary_memory)).performClick()
            compose.onNode(settingsList).performScrollToNode(autoSummary)
            compose.onNode(autoSummary).performClick()
            // Preset changes are written to the provider row in the background, so the test polls
            // until the temperature is 1.0.
            compose.waitUntil(5_000) { runBlocking { koin<LLMRepository>().getProviderById(providerId)?.temperature == 1.0f } }
        }
        // Turning the toggle on sets AppModel.autoSummaryEnabled.
        assertTrue(AppModel.autoSummaryEnabled)

        launch()
        openSettings()
        compose.await(hasSetTextAction() and hasText("Traveler"))
        // The stored temperature is shown as "Temperature: 1.0" after the relaunch.
        compose.onNodeWithText("${str(R.string.temperature)}: 1.0").assertExists()
        compose.onNode(settingsList).performScrollToNode(hasText(str(R.string.conversation_summary_memory)))
        compose.onNodeWithText(str(R.string.conversation_summary_memory)).performClick()
        compose.onNode(settingsList).performScrollToNode(autoSummary)
        // The toggle reads on again after relaunch, so the setting was stored rather than held in
        // memory.
        compose.onNode(autoSummary).assertIsOn()
    }

    @Test
    fun importingAChatArchiveFileCreatesTheChat() {
        val luna = runBlocking {
            db.getCharacterDao().insertOrReplace(Character(name = "Luna", avatar = "", characterTags = "[]", description = "", personality = "", scenario = "", firstMessages = "[]", examplesOfDialogue = "", postHistoryInstructions = ""))
        }
        val archive = ChatArchive(
            title = "Imported", characterName = "Luna", userName = "You", userDescription = "", userNote = "",
            messages = listOf(
                ArchivedChatMessage(ChatMessage.Source.User.name, "Hello", 1_000),
                ArchivedChatMessage(ChatMessage.Source.Assistant.name, "Hi there", 2_000),
            ),
        )
        // The archive is written to the cache directory in the app's own codec format, the same
        // form the import expects to read.
        val file = File(context.cacheDir, "chat.json").apply { writeText(koin<ChatArchiveCodec>().encode(archive)) }
        val scenario = launch()
        openSettings()
        compose.onNode(hasScrollAction()).performScrollToNode(hasText(str(R.string.import_chat)))
        compose.onNodeWithText(str(R.string.import_chat)).performClick()
        // Lets the click start the picker before the activity shadow is asked for it.
        compose.waitForIdle()
        scenario.onActivity { activity ->
            val picker = shadowOf(activity).nextStartedActivityForResult
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
            // The picker result is handed straight back with the file's Uri, standing in for the
            // user choosing that document.
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
        // The archive names Luna, but import still asks which stored character to attach the chat
        // to.
        compose.await(hasText(str(R.string.select_import_character_title)))
        compose.onNodeWithText("Luna").performClick()
        // The import is over once its progress text is gone.
        compose.waitUntil(5_000) { compose.onAllNodesWithText(str(R.string.importing_chat)).fetchSemanticsNodes().isEmpty() }
        runBlocking {
            val session = koin<ChatRepository>().getAllSessions().single()
            // Exactly one session exists, bound to Luna's row with the archive's title.
            assertEquals(luna to "Imported", session.characterId to session.title)
            // Messages are stored in archive order with their text unchanged.
            assertEquals(listOf("Hello", "Hi there"), koin<ChatRepository>().getMessages(session.id).map { it.content })
        }
    }
}
