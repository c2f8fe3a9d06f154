/*
 * Builds chat prompts with ChatPromptBuilder over data read from an in-memory Room database,
 * checking prompt item order and text, world-info activation, generation modes and context
 * trimming. The character, session and lorebook are inserted in field order, since the session
 * needs the character id and entries need the lorebook id. build() reloads character, session,
 * messages and entries on every call, so messages or world-info state committed between calls
 * shape the next prompt. The builder reads example-dialogue behavior through a lambda and the
 * provider from a mutable field, so a test can change either between builds.
 */
package me.telranex.rpclient.libs.prompt

import androidx.room.Room
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import me.telranex.rpclient.libs.llm.model.LLMProviderProtocol
import me.telranex.rpclient.libs.llm.model.LLMProviderType
import me.telranex.rpclient.libs.room.AppDatabase
import me.telranex.rpclient.libs.room.entity.Character
import me.telranex.rpclient.libs.room.entity.ChatMessage
import me.telranex.rpclient.libs.room.entity.ChatSession
import me.telranex.rpclient.libs.room.entity.LLMProvider
import me.telranex.rpclient.libs.room.entity.Lorebook
import me.telranex.rpclient.libs.room.entity.LorebookEntry
import me.telranex.rpclient.libs.room.repository.ChatRepository
import me.telranex.rpclient.libs.room.repository.commitGenerationResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ChatPromptBuilderTest {
    private val context = RuntimeEnvironment.getApplication()
    private val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).allowMainThreadQueries().build()
    private val chats = ChatRepository(db, Gson())
    /**
     * Read by the builder through the { behavior } lambda at each build, so reassigning it affects
     * later builds.
     */
    private var behavior = ExampleDialogueBehavior.Normal
    private val builder = ChatPromptBuilder(
        FormattedHistoryBuilder(), PromptMacroResolver(context), WorldBookActivator(), PromptTokenizerRegistry(),
        PromptRequestFinalizer(PromptTokenizerRegistry()), { behavior },
    )
    /**
     * A var so the trimming test can shrink contextTokens relative to its maxTokens of 512.
     */
    private var provider = LLMProvider(
        name = "Stand-in", providerType = LLMProviderType.OpenRouter, protocol = LLMProviderProtocol.OpenAICompatible,
        baseUrl = "http://127.0.0.1:1", apiKey = "", model = "gpt-4o", customHeadersJson = "{}", temperature = 1f, topP = 1f,
        maxTokens = 512, contextTokens = 8192, sendTemperature = true, sendTopP = true, promptPostProcessingMode = 0,
        isEnabled = true, createTime = 0, updateTime = 0,
    )
    /**
     * {{char}} and {{user}} in description and examples resolve to "Luna" and the session's
     * userName "Kai".
     */
    private val characterId = runBlocking {
        db.getCharacterDao().insertOrReplace(
            Character(
                name = "Luna", avatar = "", characterTags = "", description = "{{char}} is a fox spirit who guides {{user}}.",
                personality = "curious", scenario = "", firstMessages = "[]", postHistoryInstructions = "",
                examplesOfDialogue = "<START>\n{{user}}: Hi\n{{char}}: Hello, traveler.",
            )
        )
    }
    private val sessionId = runBlocking {
        db.getChatSessionDao().insertOrReplace(
            ChatSession(
                characterId = characterId, createTime = 0, latestTime = 0, lorebookEntrySet = "[]", title = "Night",
                userNote = "", userName = "Kai", userDescription = "A young cartographer.", creatorNotes = null,
                worldInfoStateJson = "", autoSummaryPaused = false,
            )
        )
    }
    private val lorebookId = runBlocking {
        // The lorebook has scan depth 2 and a token budget of 0.
        db.getLorebookDao().insertOrReplace(Lorebook(name = "World", description = "", scanDepth = 2, tokenBudget = 0, recursiveScanning = false, extensionsJson = "{}"))
    }

    @After
    fun close() {
        db.close()
        stopKoin()
    }

    /**
     * Builds an entry with one keyword and the given position and sticky value; every other field
     * is fixed, with probability 100 and no delay or cooldown.
     */
    private fun entry(key: String, content: String, position: Int, sticky: Int?) = LorebookEntry(
        lorebookId = lorebookId, name = key, keywordsJson = "[\"$key\"]", secondaryKeywordsJson = "[]", constant = false,
        order = 100, depth = 4, category = "", contentTemplate = content, disabled = false, position = position, role = 0,
        probability = 100, ignoreBudget = false, scanDepth = null, selectiveLogic = 0, matchWholeWords = null,
        caseSensitive = null, useGroupScoring = false, group = "", groupOverride = false, groupWeight = null,
        preventRecursion = false, delayUntilRecursion = false, sticky = sticky, cooldown = null, delay = null,
        outletName = "", triggersJson = "[]", matchPersonaDescription = false, matchCharacterDescription = false,
        matchCharacterPersonality = false, matchCharacterDepthPrompt = false, matchScenario = false,
        matchCreatorNotes = false, extensionsJson = "{}", rawJson = "{}",
    )

    private suspend fun build(mode: PromptGenerationMode = PromptGenerationMode.Normal, targetMessageId: Long? = null): ChatPromptBuildResult {
        val dao = db.getLorebookEntryDao()
        // mode and targetMessageId choose the kind of generation; the rest of the input is the
        // current database state.
        return builder.build(
            ChatPromptInput(
                character = db.getCharacterDao().getCharacterById(characterId)!!,
                session = chats.getSessionById(sessionId)!!,
                messages = db.getChatMessageDao().getMessagesBySessionId(sessionId),
                entries = dao.getEntriesByLorebookId(lorebookId),
                lorebooks = mapOf(lorebookId to db.getLorebookDao().getLorebookById(lorebookId)!!),
                provider = provider, mode = mode, targetMessageId = targetMessageId,
            )
        )
    }

    @Test
    fun buildsEachModeWithWorldInfoKeptStickyOnTheNextTurn() = runBlocking {
        // The dragon entry goes before the character with a sticky value of 4; the moon entry goes
        // after it with no sticky value.
        db.getLorebookEntryDao().insertOrReplace(entry("dragon", "Dragons sleep under the mountain.", WorldInfoPosition.BEFORE_CHARACTER, 4))
        db.getLorebookEntryDao().insertOrReplace(entry("moon", "The moon is red.", WorldInfoPosition.AFTER_CHARACTER, null))
        chats.createMessage(sessionId, ChatMessage.Source.User, "Tell me about the dragon and the moon.")

        val first = build()
        val items = first.inspection.items
        // Expected order: main prompt, before-character world info, description, personality,
        // after-character world info, persona, examples, new-chat marker, then history.
        assertEquals(
            listOf(PromptSource.Main, PromptSource.WorldInfo, PromptSource.CharacterDescription, PromptSource.CharacterPersonality,
                PromptSource.WorldInfo, PromptSource.UserPersona, PromptSource.Examples, PromptSource.NewChat, PromptSource.History),
            items.map { it.sources.single() },
        )
        assertEquals("Write Luna's next reply in a fictional chat between Luna and Kai.", items[0].content)
        assertEquals("Dragons sleep under the mountain.", items[1].content)
        assertEquals("Luna is a fox spirit who guides Kai.", items[2].content)
        // The <START> line becomes an "[Example Chat]" heading, with macros resolved.
        assertEquals("[Example Chat]\nKai: Hi\nLuna: Hello, traveler.", items[6].content)
        // The request holds one message per inspection item, with the same text.
        assertEquals(items.map { it.content }, first.request.messages.map { it.content })

        // The reply is stored with the world-info state; the next turn no longer names either key.
        val replyId = chats.commitGenerationResult(sessionId, null, "Long ago the mountains were quiet.", false, first.worldInfoStateJson, ChatMessage.Source.Assistant, System.currentTimeMillis())!!
        // The reply committed just above stored first.worldInfoStateJson, which records the fired
        // entries, and its id is reused below as the regeneration target.
        chats.createMessage(sessionId, ChatMessage.Source.User, "And then?")
        val next = build().inspection.items.map { it.content }
        // Only the sticky dragon entry survives into the next prompt; the moon entry, with no
        // sticky value, drops out once its key is gone.
        assertTrue("Dragons sleep under the mountain." in next)
        assertFalse("The moon is red." in next)

        val continued = build(PromptGenerationMode.Continue).inspection.items
        // Continue and Impersonate each end the prompt with their own item.
        assertEquals(PromptSource.Continue, continued.last().sources.single())
        val impersonated = build(PromptGenerationMode.Impersonate).inspection.items
        assertEquals(PromptSource.Impersonation, impersonated.last().sources.single())
        // Regenerating the reply drops it and every later message, leaving only the first user
        // message in history.
        val regenerated = build(PromptGenerationMode.Regenerate, replyId).inspection.items.filter { PromptSource.History in it.sources }
        assertEquals(listOf("Tell me about the dragon and the moon."), regenerated.map { it.content })
    }

    @Test
    fun trimsOldestHistoryAndUnpinnedExamplesFirst() = runBlocking {
        // Twelve alternating user and assistant messages, each "Message i" followed by forty
        // copies of "words ".
        repeat(12) { chats.createMessage(sessionId, if (it % 2 == 0) ChatMessage.Source.User else ChatMessage.Source.Assistant, "Message $it " + "words ".repeat(40)) }
        // Only 400 tokens above maxTokens of 512, far less than the full history needs, so
        // trimming must happen.
        provider = provider.copy(contextTokens = 512 + 400)

        val trimmed = build().inspection
        // Each history item is cut at " words" to recover its "Message i" label.
        val history = trimmed.items.filter { PromptSource.History in it.sources }.map { it.content.substringBefore(" words") }
        assertTrue(history.size in 1..11)
        // The kept history is the newest contiguous run: with n kept they are Message 12-n to
        // Message 11, so n = 3 keeps 9, 10 and 11.
        assertEquals((12 - history.size until 12).map { "Message $it" }, history)
        // Examples are omitted too and listed last, while the first omitted item is the oldest
        // message, labeled with the user name Kai.
        assertEquals(PromptSource.Examples, trimmed.omitted.last().source)
        assertTrue(trimmed.omitted.first().label.startsWith("Kai: Message 0 "))
        // After trimming the prompt fits within its budget.
        assertTrue(trimmed.totalTokens <= trimmed.promptBudget)

        // Pinned examples are kept even under the same small budget.
        behavior = ExampleDialogueBehavior.Pinned
        assertTrue(build().inspection.items.any { PromptSource.Examples in it.sources })
    }
}
