/*
 * Builds story continuation prompts with the real builder and its collaborators, then checks which
 * characters are activated and why, the order and content of the prompt items, and what happens
 * when required context exceeds the token budget. Every call continues at the end of the same
 * document; only the provider's context size and the character candidates vary.
 */
package me.telranex.rpclient.libs.story

import me.telranex.rpclient.libs.llm.model.LLMMessageRole
import me.telranex.rpclient.libs.llm.model.LLMProviderProtocol
import me.telranex.rpclient.libs.llm.model.LLMProviderType
import me.telranex.rpclient.libs.prompt.PromptRequestFinalizer
import me.telranex.rpclient.libs.prompt.PromptSettings
import me.telranex.rpclient.libs.prompt.PromptSource
import me.telranex.rpclient.libs.prompt.PromptTokenizerRegistry
import me.telranex.rpclient.libs.prompt.WorldBookActivator
import me.telranex.rpclient.libs.room.entity.Character
import me.telranex.rpclient.libs.room.entity.LLMProvider
import me.telranex.rpclient.libs.room.entity.Story
import me.telranex.rpclient.libs.room.entity.StoryChapter
import me.telranex.rpclient.libs.room.repository.StoryCharacterCandidate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class StoryPromptBuilderTest {
    private val builder = StoryPromptBuilder(
        StoryCharacterActivator(), StoryContextSelector(), WorldBookActivator(), PromptRequestFinalizer(PromptTokenizerRegistry()),
    )
    /**
     * The story id 7 reappears as the request routing id "story-7".
     */
    private val story = Story(id = 7, title = "Ash", memory = "The city burned last winter.", summary = "", authorNote = "Keep it tense.",
        worldInfoGenerationStep = 0, revision = 0, createTime = 0, latestTime = 0)
    /**
     * The guidance names Mira, which is what activates an Auto candidate by name.
     */
    private val chapter = StoryChapter(storyId = 7, volumeId = null, title = "One", content = "", continuationGuidance = "Mira finds the key.",
        sortOrder = 0, contentRevision = 0, createTime = 0, latestTime = 0)
    private val document = "The gate was shut.\n\nOrin knocked twice.\nNobody answered."

    private fun provider(contextTokens: Int) = LLMProvider(
        name = "Stand-in", providerType = LLMProviderType.OpenRouter, protocol = LLMProviderProtocol.OpenAICompatible,
        baseUrl = "http://127.0.0.1:1", apiKey = "", model = "gpt-4o", customHeadersJson = "{}", temperature = 1f, topP = 1f,
        maxTokens = 100, contextTokens = contextTokens, sendTemperature = true, sendTopP = true, promptPostProcessingMode = 0,
        isEnabled = true, createTime = 0, updateTime = 0,
    )

    // Modes: 0 Primary, 1 Always, 2 Auto.
    private fun candidate(name: String, mode: Int, description: String = "$name of the north.") = StoryCharacterCandidate(
        Character(name = name, avatar = "", characterTags = "[]", description = description, personality = "", scenario = "",
            firstMessages = "[]", examplesOfDialogue = "", postHistoryInstructions = ""),
        mode, 0,
    )

    /**
     * The edit target starts and ends at the document's length, a continuation at the end of the
     * text.
     */
    private fun build(contextTokens: Int, vararg candidates: StoryCharacterCandidate) = builder.build(
        StoryPromptInput(story, chapter, document, StoryEditTarget(document.length, document.length), candidates.toList(),
            emptyList(), emptyMap(), emptyList(), provider(contextTokens), "Ray", "", PromptSettings()),
    )

    @Test
    fun continuationHasAlwaysAndNamedCharacters() {
        // The expected order puts the Always character before the name-activated one, although
        // Mira is passed first.
        val result = build(8192, candidate("Mira", 2), candidate("Orin", 1), candidate("Zed", 2))
        // Mira is named in the guidance, Zed nowhere.
        assertEquals(listOf("Orin" to StoryCharacterActivationReason.Always, "Mira" to StoryCharacterActivationReason.Name),
            result.activeCharacters.map { it.candidate.character.name to it.reason })
        val items = result.inspection.items
        // Eight items in a fixed order, each from exactly one source, with one item per active
        // character.
        assertEquals(
            listOf(PromptSource.StoryMain, PromptSource.StoryMemory, PromptSource.StoryCharacter, PromptSource.StoryCharacter,
                PromptSource.StoryDocument, PromptSource.StoryContinuationGuidance, PromptSource.StoryAuthorNote, PromptSource.StoryTask),
            items.map { it.sources.single() },
        )
        // A character item is the name and description on separate lines.
        assertEquals(listOf("Orin\nOrin of the north.", "Mira\nMira of the north."), items.filter { PromptSource.StoryCharacter in it.sources }.map { it.content })
        // The document text goes into the prompt unchanged, as item 4.
        assertEquals(document, items[4].content)
        // The prompt ends with a user message.
        assertEquals(LLMMessageRole.User, result.request.messages.last().role)
        assertEquals("story-7", result.request.routingSessionId)
        assertTrue(result.inspection.omitted.isEmpty())
    }

    @Test
    fun requiredContextOverBudgetNamesLargestCharacters() {
        val error = assertThrows(StoryPromptBudgetException::class.java) {
            // The asserted budget of 300 matches 400 context tokens less the provider's 100 max
            // tokens.
            build(400, candidate("Mira", 2, "x ".repeat(2000)), candidate("Orin", 1, "o ".repeat(300)), candidate("Ada", 0, "a ".repeat(600)))
        }
        assertEquals(300, error.promptBudget)
        // Only the required Primary and Always characters are named, largest first: Ada's 600
        // words before Orin's 300, while the optional Mira is not listed.
        assertEquals(listOf("Ada", "Orin"), error.largestCharacterNames)
        assertTrue(error.requiredTokens > 300)
        // A name-activated character that does not fit is left out instead.
        val result = build(600, candidate("Mira", 2, "x ".repeat(2000)), candidate("Orin", 1))
        // With 600 context tokens Orin fits and only Mira is listed as omitted.
        assertEquals(listOf("Mira"), result.inspection.omitted.map { it.label })
    }
}
