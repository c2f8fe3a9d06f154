/*
 * Assembles the prompt that continues a story chapter at an edit target. It first selects the
 * widest document context the whole budget allows and scans it, together with the chapter's
 * continuation guidance, to activate characters. The world-book activator scans the same chunks
 * plus the active characters' fields. Required parts are costed first and must fit; optional parts
 * are then taken while tokens remain, and world info gets the smaller of its own budget and what
 * is left. The document context is then selected again with the remainder, and the finalizer
 * receives every part in a fixed order.
 */
package me.telranex.rpclient.libs.story

import me.telranex.rpclient.libs.llm.model.LLMMessageRole
import me.telranex.rpclient.libs.prompt.PromptGenerationMode
import me.telranex.rpclient.libs.prompt.PromptOmissionReason
import me.telranex.rpclient.libs.prompt.PromptOmittedItem
import me.telranex.rpclient.libs.prompt.PromptRequestFinalizer
import me.telranex.rpclient.libs.prompt.PromptSettings
import me.telranex.rpclient.libs.prompt.PromptSource
import me.telranex.rpclient.libs.prompt.TrackedPromptMessage
import me.telranex.rpclient.libs.prompt.WorldBookActivator
import me.telranex.rpclient.libs.prompt.WorldBookInput
import me.telranex.rpclient.libs.prompt.WorldBookScanSource
import me.telranex.rpclient.libs.prompt.renderSummaryInjection
import me.telranex.rpclient.libs.prompt.renderUserPersonaTemplate
import me.telranex.rpclient.libs.prompt.resolveCharacterUserMacros
import me.telranex.rpclient.libs.prompt.summarySafeContent
import me.telranex.rpclient.libs.room.entity.Character
import me.telranex.rpclient.libs.room.entity.Lorebook
import me.telranex.rpclient.libs.room.entity.LorebookEntry
import me.telranex.rpclient.libs.room.entity.LLMProvider
import me.telranex.rpclient.libs.room.entity.Story
import me.telranex.rpclient.libs.room.entity.StoryChapter
import me.telranex.rpclient.libs.room.repository.StoryCharacterCandidate
import me.telranex.rpclient.libs.room.repository.StoryLorebookRuntimeState

/**
 * One continuation of a chapter. The world-info step is story.worldInfoGenerationStep.
 */
data class StoryPromptInput(
    val story: Story,
    val chapter: StoryChapter,
    val document: String,
    val target: StoryEditTarget,
    val candidates: List<StoryCharacterCandidate>,
    val entries: List<LorebookEntry>,
    val lorebooks: Map<Long, Lorebook>,
    val states: List<StoryLorebookRuntimeState>,
    val provider: LLMProvider,
    val userName: String,
    val userDescription: String,
    val settings: PromptSettings = PromptSettings(),
    val stream: Boolean = true,
)

class StoryPromptBuilder(
    private val mCharacterActivator: StoryCharacterActivator,
    private val mContextSelector: StoryContextSelector,
    private val mWorldBookActivator: WorldBookActivator,
    private val mRequestFinalizer: PromptRequestFinalizer,
) {
    /**
     * The main prompt, memory, author note, task, the Primary and Always characters and the text right
     * before the target are required: when they exceed the prompt budget this throws
     * StoryPromptBudgetException. The rest is added while it fits, in this order: summary,
     * name-activated characters, user persona, continuation guidance, world info, more document.
     */
    fun build(input: StoryPromptInput): StoryPromptBuildResult {
        val settings = input.settings
        val provider = input.provider
        // count measures raw text for chunks and world info, while cost measures a whole message
        // through countMessage.
        val count = { text: String -> mRequestFinalizer.count(provider, text) }
        fun cost(message: TrackedPromptMessage) = mRequestFinalizer.countMessage(provider, message.content)
        val budget = mRequestFinalizer.promptBudget(provider)
        // The widest document context the budget allows is the text scanned for names and keys.
        val scanChunks = mContextSelector.select(input.document, input.target, budget, count)
        // A name that appears only in the continuation guidance still activates its character.
        val active = mCharacterActivator.activate(
            input.candidates,
            (scanChunks.map { it.content } + input.chapter.continuationGuidance).joinToString("\n"),
        )
        val characters = active.map { it.candidate.character }
        // leadName is the first active character after the activator's sort by reason and then
        // cast order. It fills the character macros in every part except cards, which use their
        // own name.
        val leadName = characters.firstOrNull()?.name
        fun part(role: LLMMessageRole, source: PromptSource, text: String, characterName: String? = leadName) =
            TrackedPromptMessage(role, resolveCharacterUserMacros(text, characterName, input.userName).trim(), listOf(source))

        val cards = active.map { it to part(LLMMessageRole.System, PromptSource.StoryCharacter, it.candidate.character.card(), it.candidate.character.name) }
        // Primary and Always cards are required; only name-activated cards compete for the
        // remaining budget.
        val requiredCards = cards.filter { it.first.reason != StoryCharacterActivationReason.Name }
        val main = part(LLMMessageRole.System, PromptSource.StoryMain, settings.storyMainPrompt)
        val memory = part(LLMMessageRole.System, PromptSource.StoryMemory, input.story.memory)
        val authorNote = part(LLMMessageRole.System, PromptSource.StoryAuthorNote, input.story.authorNote)
        val task = part(LLMMessageRole.User, PromptSource.StoryTask, settings.storyContinuePrompt)
        // Only the chunk right before the target is required. It is counted as raw text, while the
        // other required parts are counted as messages.
        val nearTokens = scanChunks.filter { it.required }.sumOf { count(it.content) }
        // Empty required parts cost nothing here.
        val requiredTokens = nearTokens + (listOf(main, memory, authorNote, task) + requiredCards.map { it.second })
            .filter { it.content.isNotEmpty() }.sumOf(::cost)
        // The exception lists up to LARGEST_CHARACTER_COUNT required characters, costliest card
        // first.
        if (requiredTokens > budget) {
            val largest = requiredCards.sortedByDescending { cost(it.second) }.take(LARGEST_CHARACTER_COUNT)
            throw StoryPromptBudgetException(requiredTokens, budget, largest.map { it.first.candidate.character.name })
        }

        // left is shared by fitting, the world-info step and the second document selection, so the
        // order of those calls sets priority.
        var left = budget - requiredTokens
        val omitted = mutableListOf<PromptOmittedItem>()
        // An empty message is skipped with no omission record. A message that does not fit is
        // recorded under ContextBudget with its label and cost. Because fitting does not stop at a
        // refusal, a later, smaller part can still fit.
        fun fitting(message: TrackedPromptMessage, label: String): TrackedPromptMessage? {
            if (message.content.isEmpty()) return null
            val tokens = cost(message)
            if (tokens > left) {
                omitted += PromptOmittedItem(message.sources.first(), PromptOmissionReason.ContextBudget, label, tokens)
                return null
            }
            left -= tokens
            return message
        }
        // A summary is rendered only when its safe content is non-empty. Its omission label is its
        // first 40 characters.
        val summaryText = input.story.summary.summarySafeContent().takeIf { it.isNotEmpty() }?.let { renderSummaryInjection(settings.summaryTemplate, it) }
        val summary = fitting(part(LLMMessageRole.System, PromptSource.StorySummary, summaryText.orEmpty()), summaryText.orEmpty().take(40))
        // Required cards are kept without being charged, since requiredTokens already includes
        // them. Name-activated cards are charged in activation order, and refusing one does not
        // stop the later ones.
        val kept = cards.filter { (character, message) ->
            character.reason != StoryCharacterActivationReason.Name || fitting(message, character.candidate.character.name) != null
        }.map { it.second }
        // The persona is considered only when the story opts in, and leadName fills its character
        // slot.
        val persona = if (!input.story.includeUserPersona) null else fitting(
            part(LLMMessageRole.System, PromptSource.UserPersona, renderUserPersonaTemplate(settings.userPersonaFormat, input.userName, input.userDescription, leadName)),
            input.userName,
        )
        // If omitted, the guidance is labelled with the chapter title.
        val guidance = fitting(part(LLMMessageRole.System, PromptSource.StoryContinuationGuidance, input.chapter.continuationGuidance), input.chapter.title)

        // Chunks are passed in reverse document order, last chunk first. The world-info budget is
        // capped at left, so world info never uses tokens already given to earlier parts.
        val worldBook = mWorldBookActivator.activate(
            WorldBookInput(
                entries = input.entries,
                lorebooks = input.lorebooks,
                scanMessages = scanChunks.asReversed().map { it.content },
                extraScanText = mapOf(
                    WorldBookScanSource.PersonaDescription to input.userDescription,
                    WorldBookScanSource.CharacterDescription to characters.joinToString("\n") { it.description },
                    WorldBookScanSource.CharacterPersonality to characters.joinToString("\n") { it.personality },
                    WorldBookScanSource.CharacterDepthPrompt to characters.joinToString("\n") { it.depthPromptPrompt },
                    WorldBookScanSource.Scenario to characters.joinToString("\n") { it.scenario },
                    WorldBookScanSource.CreatorNotes to characters.joinToString("\n") { it.creatorNotes },
                ),
                states = input.states,
                step = input.story.worldInfoGenerationStep,
                trigger = PromptGenerationMode.Continue,
                budgetTokens = settings.worldInfoBudget(budget).coerceAtMost(left),
                countTokens = count,
            )
        )
        // World-info omissions are added to the list that goes to the finalizer.
        omitted += worldBook.omitted
        val worldInfoText = worldBook.activated.joinToString("\n") { it.contentTemplate }
        // The activated entries' templates, joined by newlines, replace {0} in worldInfoFormat.
        // When they are all blank, the part is empty.
        val worldInfo = part(LLMMessageRole.System, PromptSource.WorldInfo, if (worldInfoText.isBlank()) "" else settings.worldInfoFormat.replace("{0}", worldInfoText))
        // left is charged with the formatted message's cost.
        if (worldInfo.content.isNotEmpty()) left -= cost(worldInfo)

        // nearTokens is added back because the required chunk was already charged in
        // requiredTokens and the selector charges it again. For example, left 500 and nearTokens
        // 120 give 620: 120 goes to the near chunk and 500 to other chunks.
        val chunks = mContextSelector.select(input.document, input.target, left + nearTokens, count)
        // Chunks before the target form the text ahead of the marker, and chunks from its end
        // onward follow the marker. The target's own text is never included, and the marker is
        // added only when text follows.
        val before = chunks.filter { it.start < input.target.start }.joinToString("") { it.content }.trimEnd()
        val after = chunks.filter { it.start >= input.target.end }.joinToString("") { it.content }.trim()
        val document = TrackedPromptMessage(
            LLMMessageRole.User,
            if (after.isEmpty()) before else "$before\n\n$TARGET_MARKER\n\n$after",
            listOf(PromptSource.StoryDocument),
        )
        // Parts are sent in this order: main, memory, summary, cards, world info, persona,
        // document, guidance, author note, task. listOfNotNull drops the parts that fitting
        // refused.
        val finalized = mRequestFinalizer.finalize(
            messages = listOfNotNull(main, memory, summary) + kept + listOfNotNull(worldInfo, persona, document, guidance, authorNote, task),
            provider = provider,
            omitted = omitted,
            stream = input.stream,
            routingSessionId = "story-${input.story.id}",
        )
        // Returns the world book's next states and the active characters alongside the request.
        return StoryPromptBuildResult(finalized.request, finalized.inspection, worldBook.nextStates, active)
    }

    /**
     * A card is the name, description, personality and scenario, one per line, with blank fields
     * skipped.
     */
    private fun Character.card(): String =
        listOf(name, description, personality, scenario).filter { it.isNotBlank() }.joinToString("\n")

    private companion object {
        const val LARGEST_CHARACTER_COUNT = 3
        const val TARGET_MARKER = "[CONTINUE HERE]"
    }
}
