/*
 * Assembles the chat-completion request for one member's reply in a group chat. The history after
 * the latest summary becomes role-tagged messages, and the world book is activated against all
 * messages and the speaker's card texts. Head blocks (main prompt, summary, cards, scenario,
 * persona, new-chat prompt), depth inserts and tail blocks (post-history text and nudge) are built
 * next. The history is then cut oldest first to fit whatever budget those leave.
 * PromptRequestFinalizer turns the result into the request, with the user's and other members'
 * names as stop sequences, and the world-info state after activation is returned encoded for the
 * caller to store.
 */
package me.telranex.rpclient.libs.groupchat

import me.telranex.rpclient.libs.llm.model.LLMGenerationRequest
import me.telranex.rpclient.libs.llm.model.LLMMessageRole
import me.telranex.rpclient.libs.prompt.FormattedHistoryBuilder
import me.telranex.rpclient.libs.prompt.PromptGenerationMode
import me.telranex.rpclient.libs.prompt.PromptInspection
import me.telranex.rpclient.libs.prompt.PromptMacroContext
import me.telranex.rpclient.libs.prompt.PromptMacroResolver
import me.telranex.rpclient.libs.prompt.PromptOmissionReason
import me.telranex.rpclient.libs.prompt.PromptOmittedItem
import me.telranex.rpclient.libs.prompt.PromptRequestFinalizer
import me.telranex.rpclient.libs.prompt.PromptSettings
import me.telranex.rpclient.libs.prompt.PromptSource
import me.telranex.rpclient.libs.prompt.SummaryInjectionPosition
import me.telranex.rpclient.libs.prompt.TrackedPromptMessage
import me.telranex.rpclient.libs.prompt.WorldBookActivator
import me.telranex.rpclient.libs.prompt.WorldBookInput
import me.telranex.rpclient.libs.prompt.WorldBookScanSource
import me.telranex.rpclient.libs.prompt.WorldInfoPosition
import me.telranex.rpclient.libs.prompt.promptRole
import me.telranex.rpclient.libs.prompt.renderSummaryInjection
import me.telranex.rpclient.libs.prompt.renderUserPersonaTemplate
import me.telranex.rpclient.libs.prompt.summarySafeContent
import me.telranex.rpclient.libs.prompt.withDepthInserts
import me.telranex.rpclient.libs.room.entity.Character
import me.telranex.rpclient.libs.room.entity.GroupChatMessage
import me.telranex.rpclient.libs.room.entity.GroupChatSession
import me.telranex.rpclient.libs.room.entity.LLMProvider
import me.telranex.rpclient.libs.room.entity.Lorebook
import me.telranex.rpclient.libs.room.entity.LorebookEntry
import me.telranex.rpclient.libs.room.repository.GroupChatData
import me.telranex.rpclient.libs.room.repository.GroupChatMemberData
import me.telranex.rpclient.libs.utils.stripThinkBlocks

/** The session's user note goes this many messages up, as in 1:1 chats. */
private const val USER_NOTE_DEPTH = 4
/**
 * Caps the stop list passed to the finalizer.
 */
private const val MAX_STOP_SEQUENCES = 4

/**
 * One reply of speaker; entries are the world-book entries the session uses.
 */
data class GroupChatPromptInput(
    val data: GroupChatData,
    val speaker: GroupChatMemberData,
    val mode: GroupChatGenerationMode = GroupChatGenerationMode.Normal,
    val entries: List<LorebookEntry> = emptyList(),
    val lorebooks: Map<Long, Lorebook> = emptyMap(),
    val provider: LLMProvider,
    val settings: PromptSettings = PromptSettings(),
    val stream: Boolean = true,
)

/** worldInfoStateJson is stored with the reply (`group_chat_sessions.worldInfoStateJson`). */
data class GroupChatPromptBuildResult(
    val request: LLMGenerationRequest,
    val inspection: PromptInspection,
    val worldInfoStateJson: String,
)

/**
 * Builds the prompt for one speaker of a group chat. The speaker's own messages are its assistant
 * turns; everyone else's are user turns as "Name: content", and their names stop the reply.
 */
class GroupChatPromptBuilder(
    private val mHistoryBuilder: FormattedHistoryBuilder,
    private val mMacroResolver: PromptMacroResolver,
    private val mWorldBookActivator: WorldBookActivator,
    private val mRequestFinalizer: PromptRequestFinalizer,
) {
    /**
     * Swap mode gives only the speaker's card, Join every member's (muted ones with
     * includeMutedCards). The session's system, new-chat and nudge overrides replace the settings'
     * texts when set. The history is trimmed oldest first to the prompt budget.
     */
    fun build(input: GroupChatPromptInput): GroupChatPromptBuildResult {
        val s = input.settings
        val session = input.data.session
        val speaker = input.speaker.character
        val provider = input.provider
        // The session's scenario wins unless it is blank, in which case the speaker's own is used.
        val scenario = session.scenario.ifBlank { speaker.scenario }
        // group names every member, muted ones included.
        val macros = PromptMacroContext(
            characterName = speaker.name,
            userName = session.userName,
            persona = session.userDescription,
            description = speaker.description,
            personality = speaker.personality,
            scenario = scenario,
            group = input.data.members.joinToString(", ") { it.character.name },
        )
        // Rebinds only the character name, description and personality, so another member's card
        // text resolves character macros to that member while user, persona, scenario and group
        // stay the same.
        fun resolve(text: String, character: Character = speaker) = mMacroResolver.resolve(
            text, macros.copy(characterName = character.name, description = character.description, personality = character.personality),
        )
        // Returns null for null or blank text, so each listOfNotNull below drops empty blocks
        // instead of sending empty messages.
        fun tracked(role: LLMMessageRole, text: String?, source: PromptSource) =
            text?.takeIf { it.isNotBlank() }?.let { TrackedPromptMessage(role, it, listOf(source)) }

        // With no summary, covered is 0 and every message with a positive id stays in the history.
        val covered = input.data.summary?.coveredMessageId ?: 0
        val history = input.data.messages.filter { it.id > covered }
        fun isOwn(message: GroupChatMessage) = message.source == GroupChatMessage.Source.Character && message.speakerCharacterId == speaker.id
        val historyMessages = history.map { message ->
            val content = if (s.includeThinkContext) message.content else message.content.stripThinkBlocks()
            // The speaker's own character messages become assistant turns and System messages stay
            // system; everything else, user and other members alike, becomes a user turn such as
            // "Alice: hello".
            when {
                isOwn(message) -> TrackedPromptMessage(LLMMessageRole.Assistant, content, listOf(PromptSource.History))
                message.source == GroupChatMessage.Source.System -> TrackedPromptMessage(LLMMessageRole.System, content, listOf(PromptSource.History))
                else -> TrackedPromptMessage(LLMMessageRole.User, "${message.speakerNameSnapshot}: $content", listOf(PromptSource.History))
            }
        }

        val promptBudget = mRequestFinalizer.promptBudget(provider)
        // Unlike the history, the scan covers every message, summarized ones included, newest
        // first; step is the total message count and Continue mode sets the Continue trigger.
        val activation = mWorldBookActivator.activate(
            WorldBookInput(
                entries = input.entries,
                lorebooks = input.lorebooks,
                scanMessages = input.data.messages.asReversed().map { mHistoryBuilder.format(it.speakerNameSnapshot, it.content) },
                extraScanText = mapOf(
                    WorldBookScanSource.PersonaDescription to session.userDescription,
                    WorldBookScanSource.CharacterDescription to speaker.description,
                    WorldBookScanSource.CharacterPersonality to speaker.personality,
                    WorldBookScanSource.CharacterDepthPrompt to speaker.depthPromptPrompt,
                    WorldBookScanSource.Scenario to scenario,
                    WorldBookScanSource.CreatorNotes to speaker.creatorNotes,
                ),
                states = mWorldBookActivator.decodeStates(session.worldInfoStateJson),
                step = input.data.messages.size,
                trigger = if (input.mode == GroupChatGenerationMode.Continue) PromptGenerationMode.Continue else PromptGenerationMode.Normal,
                budgetTokens = s.worldInfoBudget(promptBudget),
                countTokens = { mRequestFinalizer.count(provider, it) },
            )
        )
        // Each activated entry is paired with its macro-resolved text so positions can be filtered
        // later.
        val worldInfo = activation.activated.map { it to resolve(it.contentTemplate) }
        // Joins the texts of entries at the given positions with newlines; the result is empty
        // when none match.
        fun worldInfoText(vararg positions: Int) = worldInfo.filter { it.first.position in positions }.joinToString("\n") { it.second }
        // The joined text replaces "{0}" in worldInfoFormat; no entries at that position means no
        // message.
        fun worldInfoMessage(position: Int) =
            tracked(LLMMessageRole.System, worldInfoText(position).takeIf { it.isNotBlank() }?.let { s.worldInfoFormat.replace("{0}", it) }, PromptSource.WorldInfo)

        // The summary is rendered through the template and resolved once; it stays null when there
        // is no summary or its safe content is blank.
        val summary = input.data.summary?.content?.summarySafeContent()?.takeIf { it.isNotBlank() }?.let { resolve(renderSummaryInjection(s.summaryTemplate, it)) }
        // Gives the summary only for the configured position, so at most one of the BeforeMain,
        // AfterMain and InChat slots is filled.
        fun summaryAt(position: SummaryInjectionPosition) = tracked(LLMMessageRole.System, summary?.takeIf { s.summaryPosition == position }, PromptSource.Summary)
        // Swap sends only the speaker's card. Otherwise unmuted members are sent, muted ones too
        // when includeMutedCards is set, and the speaker always, even when muted.
        val cardMembers = if (session.characterCardMode == GroupChatSession.CharacterCardMode.Swap) listOf(input.speaker)
        else input.data.members.filter { !it.relation.muted || session.includeMutedCards || it.character.id == speaker.id }
        val head = listOfNotNull(
            summaryAt(SummaryInjectionPosition.BeforeMain),
            tracked(LLMMessageRole.System, resolve(session.systemPromptOverride.ifBlank { s.mainPrompt }), PromptSource.Main),
            summaryAt(SummaryInjectionPosition.AfterMain),
            worldInfoMessage(WorldInfoPosition.BEFORE_CHARACTER),
        ) + cardMembers.mapNotNull { member ->
            val character = member.character
            // The personality block is resolved against this member and added only when the member
            // has a personality; description and personality are joined by a newline, and a card
            // left blank is dropped.
            val personality = character.personality.takeIf { it.isNotBlank() }?.let { resolve(s.personalityFormat, character) }
            tracked(LLMMessageRole.System, listOfNotNull(resolve(character.description, character), personality).filter { it.isNotBlank() }.joinToString("\n"), PromptSource.CharacterCard)
        } + listOfNotNull(
            tracked(LLMMessageRole.System, scenario.takeIf { it.isNotBlank() }?.let { resolve(s.scenarioFormat) }, PromptSource.Scenario),
            worldInfoMessage(WorldInfoPosition.AFTER_CHARACTER),
            tracked(LLMMessageRole.System, resolve(renderUserPersonaTemplate(s.userPersonaFormat, session.userName, session.userDescription, speaker.name)), PromptSource.UserPersona),
            tracked(LLMMessageRole.System, resolve(session.newGroupChatPromptOverride.ifBlank { s.newGroupChatPrompt }), PromptSource.NewChat),
        )
        // The user note gathers world-info text for the top position, the session note and
        // world-info text for the bottom position, with blank parts removed.
        val userNote = listOf(worldInfoText(WorldInfoPosition.USER_NOTE_TOP), resolve(session.userNote), worldInfoText(WorldInfoPosition.USER_NOTE_BOTTOM))
            .filter { it.isNotBlank() }.joinToString("\n")
        // Each insert is a depth paired with a message, placed into the kept history by
        // withDepthInserts: the character note at the card's depth, the user note at
        // USER_NOTE_DEPTH, an InChat summary at summaryDepth with summaryRole, and AT_DEPTH
        // world-info entries at their own depths and roles.
        val inserts = listOfNotNull(
            tracked(promptRole(speaker.depthPromptRole), resolve(speaker.depthPromptPrompt), PromptSource.CharacterNote)?.let { speaker.depthPromptDepth to it },
            tracked(LLMMessageRole.System, userNote, PromptSource.UserNote)?.let { USER_NOTE_DEPTH to it },
            summaryAt(SummaryInjectionPosition.InChat)?.let { s.summaryDepth to it.copy(role = s.summaryRole.toMessageRole()) },
        ) + worldInfo.filter { it.first.position == WorldInfoPosition.AT_DEPTH }.mapNotNull { (entry, text) ->
            tracked(promptRole(entry.role), text, PromptSource.WorldInfo)?.let { entry.depth to it }
        }
        // The speaker's post-history instructions replace the settings' text when set; Continue
        // mode sends continueNudge in place of the group nudge.
        val tail = listOfNotNull(
            tracked(LLMMessageRole.System, resolve(speaker.postHistoryInstructions.ifBlank { s.postHistoryPrompt }), PromptSource.PostHistory),
            if (input.mode == GroupChatGenerationMode.Continue) tracked(LLMMessageRole.System, resolve(s.continueNudge), PromptSource.Continue)
            else tracked(LLMMessageRole.System, resolve(session.groupNudgePromptOverride.ifBlank { s.groupNudgePrompt }), PromptSource.GroupNudge),
        )

        fun cost(message: TrackedPromptMessage) = mRequestFinalizer.countMessage(provider, message.content)
        // Head, inserts and tail are paid for first, and the history gets whatever is left; if
        // that is negative, no history is kept.
        var remaining = promptBudget - (head + inserts.map { it.second } + tail).sumOf(::cost)
        var keptFrom = historyMessages.size
        // Walks from the newest message back and stops at the first one that does not fit, so
        // smaller older messages are dropped too; with 100 tokens left and costs 40, 50, 30 from
        // the newest, two are kept, 10 tokens remain and the 30-token message and everything older
        // are omitted.
        while (keptFrom > 0 && cost(historyMessages[keptFrom - 1]) <= remaining) remaining -= cost(historyMessages[--keptFrom])
        // history and historyMessages share the same order, so index gives each dropped message
        // its cost; the label keeps the speaker name and the first 40 characters.
        val omitted = activation.omitted + history.take(keptFrom).mapIndexed { index, message ->
            PromptOmittedItem(PromptSource.History, PromptOmissionReason.ContextBudget, "${message.speakerNameSnapshot}: ${message.content.take(40)}", cost(historyMessages[index]))
        }
        // The user's name comes first, so it survives the cap of four whenever it is not blank; a
        // member whose name equals the speaker's is left out.
        val others = listOf(session.userName) + input.data.members.map { it.character.name }.filter { it != speaker.name }
        val finalized = mRequestFinalizer.finalize(
            messages = head + withDepthInserts(historyMessages.drop(keptFrom), inserts) + tail,
            provider = provider,
            omitted = omitted,
            // OpenAI-compatible endpoints accept at most four stop sequences.
            stop = others.filter { it.isNotBlank() }.take(MAX_STOP_SEQUENCES).map { "\n$it:" },
            stream = input.stream,
            routingSessionId = "group-${session.id}",
        )
        // The encoded next world-info state goes back with the request so the following turn can
        // continue timed entries.
        return GroupChatPromptBuildResult(finalized.request, finalized.inspection, mWorldBookActivator.encodeStates(activation.nextStates))
    }
}
