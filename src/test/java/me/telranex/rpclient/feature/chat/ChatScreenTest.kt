package me.telranex.rpclient.feature.chat

import android.app.Activity
import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.coroutines.runBlocking
import me.telranex.rpclient.R
import me.telranex.rpclient.feature.characteredit.CharacterEditActivity
import me.telranex.rpclient.feature.chat.presentation.ChatUiIntent
import me.telranex.rpclient.feature.llmproviderlist.LLMProviderListActivity
import me.telranex.rpclient.libs.AppModel
import me.telranex.rpclient.libs.chat.ChatArchiveRepository
import me.telranex.rpclient.libs.llm.model.LLMProviderProtocol
import me.telranex.rpclient.libs.llm.model.LLMProviderType
import me.telranex.rpclient.libs.regex.RegexPlacement
import me.telranex.rpclient.libs.regex.RegexScript
import me.telranex.rpclient.libs.regex.RegexScriptRepository
import me.telranex.rpclient.libs.regex.RegexScriptTarget
import me.telranex.rpclient.libs.room.entity.Character
import me.telranex.rpclient.libs.room.entity.ChatMessage
import me.telranex.rpclient.libs.room.entity.LLMProvider
import me.telranex.rpclient.libs.room.entity.Lorebook
import me.telranex.rpclient.libs.room.entity.LorebookEntry
import me.telranex.rpclient.libs.room.repository.CharacterRepository
import me.telranex.rpclient.libs.room.repository.ChatRepository
import me.telranex.rpclient.libs.room.repository.LLMRepository
import me.telranex.rpclient.libs.room.repository.LLMRequestLogRepository
import me.telranex.rpclient.libs.room.repository.LorebookRepository
import me.telranex.rpclient.stubs.StandInLLMServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

/**
 * The fixed 400x800 dp screen keeps the layout the same on every run, including the vertical
 * positions compared when picking an edit button.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp")
class ChatScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * JUnit builds a new instance for each test method, so each test gets its own started server.
     * Its port goes into the seeded provider's base URL.
     */
    private val mServer = StandInLLMServer().start()
    private val mContext = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Resolves a dependency by its reified type from the global Koin context, which must be
     * started at the time of the call.
     */
    private inline fun <reified T : Any> koin(): T = GlobalContext.get().get()
    /**
     * A getter, so the repository is looked up at each use rather than when the test instance is
     * built.
     */
    private val chats get() = koin<ChatRepository>()
    private fun str(id: Int) = mContext.getString(id)

    @After
    fun tearDown() {
        mServer.stop()
        // Stopping Koin lets the next test start with a fresh context instead of reusing this
        // test's definitions.
        stopKoin()
    }

    /** A character with a greeting, a chat with it and, unless told not to, the stand-in as provider. */
    private fun seed(withProvider: Boolean = true): Pair<Long, Long> = runBlocking {
        // The JSON array in firstMessages carries the single greeting that createSession below is
        // given as the opening message.
        val characterId = koin<CharacterRepository>().saveCharacter(
            Character(name = "Luna", avatar = "", characterTags = "[]", description = "A fox spirit.", personality = "", scenario = "",
                firstMessages = "[\"Hello, traveler.\"]", examplesOfDialogue = "", postHistoryInstructions = ""),
        )
        if (withProvider) {
            AppModel.selectedProviderId = koin<LLMRepository>().saveProvider(
                LLMProvider(name = "Stand-in", providerType = LLMProviderType.OpenAICompatible, protocol = LLMProviderProtocol.OpenAICompatible,
                    baseUrl = "http://127.0.0.1:${mServer.port}/v1/", apiKey = "key", model = "stand-in-chat", customHeadersJson = "{}",
                    temperature = 0.7f, topP = 0.9f, maxTokens = 256, contextTokens = 8192, sendTemperature = true, sendTopP = true,
                    promptPostProcessingMode = 0, isEnabled = true, createTime = 0, updateTime = 0),
            )
        }
        // The last argument, "Hello, traveler.", is the opening message that most tests wait for
        // before acting. The result pairs the character id with the session id.
        characterId to chats.createSession(characterId, "Night", "", "Kai", "", emptySet(), "Hello, traveler.")
    }

    /**
     * The session id travels as a String extra, not a Long, under ChatActivity.EXTRA_SESSION_ID.
     */
    private fun launch(sessionId: Long): ActivityScenario<ChatActivity> = ActivityScenario.launch(
        Intent(mContext, ChatActivity::class.java).putExtra(ChatActivity.EXTRA_SESSION_ID, sessionId.toString()),
    )

    /**
     * Passes as soon as at least one node matches, so it does not fail when the text appears more
     * than once.
     */
    private fun ComposeTestRule.await(matcher: SemanticsMatcher) =
        waitUntil(20_000) { onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    // Idling lets the view model go on between the checks.
    private fun ComposeTestRule.awaitTrue(check: suspend () -> Boolean) = waitUntil(20_000) {
        waitForIdle()
        runBlocking { check() }
    }

    private fun messages(sessionId: Long) = runBlocking { chats.getMessages(sessionId) }

    /** Waits until the latest message is content and the run is over (the send button is back). */
    private fun awaitLast(sessionId: Long, content: String) {
        // Checking the stored content first and then the send button makes sure that the message
        // is saved and the generation has finished. Only then can the next action start.
        compose.awaitTrue { messages(sessionId).last().content == content }
        compose.await(hasContentDescription(str(R.string.send)))
    }

    private fun send(text: String) {
        // onNode needs exactly one editable node, so an open panel with a second text field would
        // make this fail.
        compose.onNode(hasSetTextAction()).performTextInput(text)
        compose.onNodeWithContentDescription(str(R.string.send)).performClick()
    }

    private fun menu(action: Int) {
        // Opens the settings actions menu, then clicks the entry labelled with the given string
        // resource.
        compose.onNodeWithContentDescription(str(R.string.chat_settings_actions)).performClick()
        compose.onNodeWithText(str(action)).performClick()
    }

    /** The body of the newest request the stand-in received. */
    private fun lastRequest(): String = runBlocking {
        val logs = koin<LLMRequestLogRepository>()
        // Takes a single log overview from a page of size one and loads that request's JSON. It
        // throws if nothing was logged, and a null body becomes empty text.
        logs.getRequestJson(logs.getLogOverviews(1, 0, 0).first().id).orEmpty()
    }

    /** A world book "Harbor" with one constant entry "Fog", switched on in the session. */
    private fun harborBook(sessionId: Long) = runBlocking {
        val lorebooks = koin<LorebookRepository>()
        // A token budget of 0 and a scan depth of 2 are set on the book; only the entry's own
        // flags matter to these tests.
        val bookId = lorebooks.saveLorebook(Lorebook(name = "Harbor", description = "", scanDepth = 2, tokenBudget = 0, recursiveScanning = false, extensionsJson = "{}"))
        // The entry is constant, with probability 100, so the tests expect it in the prompt
        // without any keyword appearing in the chat.
        val entryId = lorebooks.saveEntry(
            LorebookEntry(lorebookId = bookId, name = "Fog", keywordsJson = "[]", secondaryKeywordsJson = "[]", constant = true, order = 100,
                depth = 4, category = "[]", contentTemplate = "The harbor is always foggy.", disabled = false, position = 0, role = 0,
                probability = 100, ignoreBudget = false, scanDepth = null, selectiveLogic = 0, matchWholeWords = null, caseSensitive = null,
                useGroupScoring = false, group = "", groupOverride = false, groupWeight = null, preventRecursion = false,
                delayUntilRecursion = false, sticky = null, cooldown = null, delay = null, outletName = "", triggersJson = "[]",
                matchPersonaDescription = false, matchCharacterDescription = false, matchCharacterPersonality = false,
                matchCharacterDepthPrompt = false, matchScenario = false, matchCreatorNotes = false, extensionsJson = "{}", rawJson = "{}"),
        )
        // Switches on exactly this one entry for the session by storing the set of enabled entry
        // ids.
        chats.updateLorebookEntryIds(chats.getSessionById(sessionId)!!, setOf(entryId))
    }

    @Test
    fun sendRegenerateContinueAndImpersonateThroughTheStandIn() {
        val (_, sessionId) = seed()
        runBlocking {
            // A global script with the UserInput placement replaces every "cat" in user input with
            // "dog" before it is stored.
            koin<RegexScriptRepository>().updateScripts(RegexScriptTarget.Global) {
                listOf(RegexScript("1", "cat to dog", "/cat/g", "dog", listOf(RegexPlacement.UserInput.value)))
            }
        }
        launch(sessionId)
        compose.await(hasText("Hello, traveler."))

        // The user regex changes what is stored, and the reply is the stand-in's echo of it.
        send("my cat")
        awaitLast(sessionId, "Echo: my dog")
        // Three messages are expected: the greeting, the rewritten user text and the reply.
        assertEquals(listOf("Hello, traveler.", "my dog", "Echo: my dog"), messages(sessionId).map { it.content })
        compose.await(hasText("Echo: my dog"))

        // An inline edit is stored; regenerate then replaces the reply in place.
        val replyId = messages(sessionId).last().id
        // The lowest edit button is the reply's.
        val edits = compose.onAllNodesWithContentDescription(str(R.string.edit))
        // Picks the edit node with the largest y position among all matches.
        edits[edits.fetchSemanticsNodes().withIndex().maxBy { it.value.positionInRoot.y }.index].performClick()
        // The edit field is found by being editable and holding the reply's current text, which
        // sets it apart from the chat input.
        compose.onNode(hasSetTextAction() and hasText("Echo: my dog")).performTextReplacement("Edited.")
        compose.onNodeWithText(str(R.string.save)).performClick()
        // Waiting for the stored edit before regenerating makes sure that regenerate replaces
        // "Edited." and not the original reply.
        compose.awaitTrue { messages(sessionId).last().content == "Edited." }
        menu(R.string.regenerate_latest_reply)
        awaitLast(sessionId, "Echo: my dog")
        // Same count and same id as before the regenerate mean that the reply row was rewritten,
        // not appended.
        assertEquals(3 to replyId, messages(sessionId).let { it.size to it.last().id })

        menu(R.string.continue_latest_reply)
        // Continue adds the new echo directly to the end of the existing reply, with no separator.
        awaitLast(sessionId, "Echo: my dogEcho: my dog")

        // Impersonation fills the input and stores nothing.
        menu(R.string.impersonate_user)
        compose.await(hasSetTextAction() and hasText("Echo: my dog"))
        // Still three messages, so impersonation added no row.
        assertEquals(3, messages(sessionId).size)
    }

    @Test
    fun summaryIsInjectedAndAnEntryToggledOffStaysOutOfTheNextPrompt() {
        val (_, sessionId) = seed()
        harborBook(sessionId)
        launch(sessionId)
        compose.await(hasText("Hello, traveler."))
        send("first question")
        awaitLast(sessionId, "Echo: first question")
        // The constant world book entry reaches the first request.
        assertTrue("The harbor is always foggy." in lastRequest())

        menu(R.string.summarize_now)
        // The first wait is for a stored summary; the next is for the "updating summary" text to
        // disappear.
        compose.awaitTrue { chats.getSummaryGenerationContext(sessionId).summaryToUpdate != null }
        compose.waitUntil(20_000) { compose.onAllNodesWithText(str(R.string.updating_summary)).fetchSemanticsNodes().isEmpty() }
        val summary = runBlocking { chats.getSummaryGenerationContext(sessionId).summaryToUpdate!!.content }
        assertTrue(summary.startsWith("Echo: Chat history:"))

        // Opens the session world books panel, expands the Harbor book and taps Fog to switch it
        // off. The panel label then shows a count of 0.
        compose.onNodeWithText(str(R.string.session_world_books), substring = true).performClick()
        compose.onNodeWithText("Harbor").performClick()
        compose.onNodeWithText("Fog").performClick()
        compose.await(hasText("${str(R.string.session_world_books)} (0)"))
        // The toggle is stored: the session has no enabled entry ids left.
        assertTrue(runBlocking { chats.getLorebookEntryIds(chats.getSessionById(sessionId)!!).isEmpty() })
        // Closed again, so that the input is the only text field.
        compose.onNodeWithText(str(R.string.session_world_books), substring = true).performClick()
        send("second question")
        awaitLast(sessionId, "Echo: second question")
        val request = lastRequest()
        // The next prompt carries the stored summary under its heading and leaves out the
        // switched-off entry.
        assertTrue("Summary of the story so far: $summary" in request)
        assertFalse("The harbor is always foggy." in request)
    }

    @Test
    fun exportedArchiveImportsAsTheSameChat() {
        val (characterId, sessionId) = seed()
        // Adds a user message, so the archive holds the greeting and this message.
        runBlocking { chats.createMessage(sessionId, ChatMessage.Source.User, "Where are we?") }
        val file = File(mContext.cacheDir, "chat.json")
        val scenario = launch(sessionId)
        compose.await(hasText("Where are we?"))
        menu(R.string.export_chat)
        // Idling lets the menu action start the create-document request before the shadow is
        // checked.
        compose.waitForIdle()
        scenario.onActivity { activity ->
            val picker = shadowOf(activity).nextStartedActivityForResult
            assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.intent.action)
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
        // The export writes after the result, so the test waits until the file has bytes.
        compose.awaitTrue { file.length() > 0 }
        // Imports the archive for the same character as a new session. Source and content of each
        // message must match in order.
        val imported = runBlocking { koin<ChatArchiveRepository>().importFromUri(Uri.fromFile(file), characterId) }
        assertEquals(messages(sessionId).map { it.source to it.content }, messages(imported.sessionId).map { it.source to it.content })
    }

    @Test
    fun withoutProviderTheBannerShowsAndNothingIsSent_thenTheCharacterOpensInTheEditor() {
        val (characterId, sessionId) = seed(withProvider = false)
        launch(sessionId)
        compose.await(hasText(str(R.string.no_model_provider_banner)))
        send("hello?")
        // Two messages means the greeting and the user's text were stored but no reply was made.
        compose.awaitTrue { messages(sessionId).size == 2 }
        compose.waitForIdle()
        // An empty request log confirms that nothing was sent without a provider.
        assertTrue(runBlocking { koin<LLMRequestLogRepository>().getLogOverviews(10, 0, 0).isEmpty() })
        compose.onNodeWithText(str(R.string.no_model_provider_banner)).performClick()
        // Activities started from the banner are recorded on the application's shadow, so they are
        // read from there.
        val started = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
        assertEquals(LLMProviderListActivity::class.java.name, started.component?.className)

        // Opens generation parameters and picks the edit character entry. The editor must be
        // started with this character's id as a Long extra.
        compose.onNodeWithContentDescription(str(R.string.generation_params)).performClick()
        compose.onNodeWithText(str(R.string.edit_character_title)).performClick()
        compose.waitForIdle()
        val editor = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
        assertEquals(CharacterEditActivity::class.java.name, editor.component?.className)
        assertEquals(characterId, editor.getLongExtra(CharacterEditActivity.EXTRA_CHARACTER_ID, 0))
    }

    @Test
    fun thinkContextSettingDecidesWhetherStoredReasoningIsSentBack() {
        val (_, sessionId) = seed()
        // A stored assistant message whose reasoning sits in think tags. Only "Fine." is expected
        // on screen.
        runBlocking { chats.createMessage(sessionId, ChatMessage.Source.Assistant, "<think>secret plan</think>Fine.") }
        AppModel.memoryEnabled = true
        launch(sessionId)
        compose.await(hasText("Fine."))
        send("one")
        awaitLast(sessionId, "Echo: one")
        // With memoryEnabled on, the stored reasoning goes back in the request; with it off, the
        // next request leaves it out.
        assertTrue("secret plan" in lastRequest())
        AppModel.memoryEnabled = false
        send("two")
        awaitLast(sessionId, "Echo: two")
        assertFalse("secret plan" in lastRequest())
    }

    @Test
    fun overflowAlertWarnsWhenWorldInfoIsDroppedForTheBudget() {
        val (_, sessionId) = seed()
        harborBook(sessionId)
        // A budget cap of 1 is meant to leave no room for the Fog entry.
        AppModel.worldInfoBudgetCap = 1
        AppModel.worldInfoOverflowAlert = false
        launch(sessionId)
        compose.await(hasText("Hello, traveler."))
        send("one")
        awaitLast(sessionId, "Echo: one")
        // With the alert off, the latest toast is not the overflow warning; the second send, with
        // the alert on, must show it.
        assertFalse(ShadowToast.getTextOfLatestToast() == str(R.string.world_info_budget_overflow_warning))
        AppModel.worldInfoOverflowAlert = true
        send("two")
        awaitLast(sessionId, "Echo: two")
        assertEquals(str(R.string.world_info_budget_overflow_warning), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun debugModeLongPressCopiesTheRawStoredText() {
        val (_, sessionId) = seed()
        runBlocking { chats.createMessage(sessionId, ChatMessage.Source.User, "**bold** move") }
        val clipboard = mContext.getSystemService(ClipboardManager::class.java)!!
        launch(sessionId)
        compose.await(hasText("Hello, traveler."))
        // A long press before the setting is switched on must leave the clipboard empty.
        compose.onNodeWithText("Hello, traveler.").performTouchInput { longClick() }
        compose.waitForIdle()
        assertFalse(clipboard.hasPrimaryClip())
        AppModel.longPressCopyEnabled = true
        // Matched by substring, since the shown text does not have to include the markdown
        // asterisks. The clipboard must get the raw stored text.
        compose.onNodeWithText("move", substring = true).performTouchInput { longClick() }
        compose.awaitTrue { clipboard.primaryClip?.getItemAt(0)?.text == "**bold** move" }
    }

    @Test
    fun cancelledSummaryStoresNothing() {
        val (_, sessionId) = seed()
        runBlocking { chats.createMessage(sessionId, ChatMessage.Source.User, "Where are we?") }
        launch(sessionId).onActivity {
            // Gets the activity's own ChatViewModel, so the intents reach the same instance that
            // drives the screen.
            val model = ViewModelProvider(it)[ChatViewModel::class.java]
            model.emit(ChatUiIntent.SummarizeNow)
            // What the Summarizing dialog's Cancel sends.
            model.emit(ChatUiIntent.DismissDialog)
        }
        // About one second of idling and sleeping gives a summary run time to finish, if one is
        // still going.
        repeat(20) { compose.waitForIdle(); Thread.sleep(50) }
        assertEquals(null, runBlocking { chats.getSummaryGenerationContext(sessionId).summaryToUpdate })
        // Neither a stored summary nor a "summary updated" toast may appear.
        assertFalse(ShadowToast.getTextOfLatestToast() == str(R.string.summary_updated))
    }
}
