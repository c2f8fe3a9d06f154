/*
 * Turns a 1:1 chat session into an LLM request. build first narrows the messages with the
 * Regenerate cut-off and the summary cut-off, and formats the history. It then runs world-book
 * activation over the whole visible chat, so that outlet entries can feed the macros every later
 * section resolves with. Next it assembles the fixed blocks, examples, depth inserts and tail, and
 * spends the remaining token budget on the newest history and then on examples. withDepthInserts
 * splices the inserts into the kept history, the finalizer produces the request and inspection,
 * and the activator's next states are returned for storage.
 */
package me.telranex.rpclient.libs.prompt

import me.telranex.rpclient.libs.llm.model.LLMGenerationRequest
import me.telranex.rpclient.libs.llm.model.LLMMessageRole
import me.telranex.rpclient.libs.regex.RegexExecutionError
import me.telranex.rpclient.libs.regex.RegexExecutionHit
import me.telranex.rpclient.libs.regex.RegexExecutionMode
import me.telranex.rpclient.libs.regex.RegexPlacement
import me.telranex.rpclient.libs.regex.RegexScriptRuntime
import me.telranex.rpclient.libs.regex.ScopedRegexScript
import me.telranex.rpclient.libs.room.entity.Character
import me.telranex.rpclient.libs.room.entity.ChatMessage
import me.telranex.rpclient.libs.room.entity.ChatSession
import me.telranex.rpclient.libs.room.entity.LLMProvider
import me.telranex.rpclient.libs.room.entity.Lorebook
import me.telranex.rpclient.libs.room.entity.LorebookEntry
import me.telranex.rpclient.libs.utils.stripThinkBlocks

/** The session's user note (with world info at positions 2 and 3) goes this many messages up. */
private const val USER_NOTE_DEPTH = 4
/**
 * Case-insensitive, so "<start>" splits too. Any text before the first marker counts as an example
 * of its own.
 */
private val EXAMPLE_SEPARATOR = Regex("<START>", RegexOption.IGNORE_CASE)

/**
 * messages are all regular messages of the session, oldest first; those the summary covers stay
 * out of the history but still count as steps and are scanned for world info. entries are the
 * world-book entries the session uses. Prompt-only regex scripts run when a runtime is given.
 */
data class ChatPromptInput(
    val character: Character,
    val session: ChatSession,
    val messages: List<ChatMessage>,
    val summary: ChatMessage? = null,
    val entries: List<LorebookEntry> = emptyList(),
    val lorebooks: Map<Long, Lorebook> = emptyMap(),
    val provider: LLMProvider,
    val mode: PromptGenerationMode = PromptGenerationMode.Normal,
    val targetMessageId: Long? = null,
    val settings: PromptSettings = PromptSettings(),
    val stream: Boolean = true,
    val regexRuntime: RegexScriptRuntime? = null,
    val regexScripts: List<ScopedRegexScript> = emptyList(),
)

/** worldInfoStateJson is stored with the reply (`chat_sessions.worldInfoStateJson`). */
data class ChatPromptBuildResult(
    val request: LLMGenerationRequest,
    val inspection: PromptInspection,
    val worldInfoStateJson: String,
)

/**
 * Builds the 1:1 chat prompt: main prompt, character card, persona, examples, world info and
 * summary, the history with its depth inserts, post-history instructions and the mode's tail,
 * trimmed to the provider's prompt budget (oldest history first, unpinned examples before that).
 */
class ChatPromptBuilder(
    private val mHistoryBuilder: FormattedHistoryBuilder,
    private val mMacroResolver: PromptMacroResolver,
    private val mWorldBookActivator: WorldBookActivator,
    private val mTokenizerRegistry: PromptTokenizerRegistry,
    private val mRequestFinalizer: PromptRequestFinalizer,
    private val mExampleBehaviorProvider: ExampleDialogueBehaviorProvider,
) {
    fun build(input: ChatPromptInput): ChatPromptBuildResult {
        val s = input.settings
        val character = input.character
        val session = input.session
        val provider = input.provider
        val baseMacros = PromptMacroContext(
            characterName = character.name,
            userName = session.userName,
            persona = session.userDescription,
            description = character.description,
            personality = character.personality,
            scenario = character.scenario,
        )
        val hits = mutableListOf<RegexExecutionHit>()
        val errors = mutableListOf<RegexExecutionError>()
        // Resolves macros with baseMacros only, because it also runs before world info exists.
        // Without a runtime the text passes through unchanged. Hits and errors from every call are
        // collected for the inspection.
        fun promptRegex(text: String, placement: RegexPlacement, depth: Int?): String {
            val result = input.regexRuntime?.run(text, input.regexScripts, placement, RegexExecutionMode.Prompt, depth, persisted = false) {
                mMacroResolver.resolve(it, baseMacros)
            } ?: return text
            hits += result.hits
            errors += result.errors
            return result.text
        }

        // Regenerate rebuilds the prompt the target reply was made from.
        val visible = if (input.mode == PromptGenerationMode.Regenerate && input.targetMessageId != null) {
            // Drops the target reply and everything after it. An id that is not in the list keeps
            // every message.
            input.messages.takeWhile { it.id != input.targetMessageId }
        } else input.messages
        val covered = input.summary?.coveredMessageId
        // Relies on ids rising over time. With coveredMessageId 120, only messages with id 121 and
        // up stay in the history.
        val history = visible.filter { covered == null || it.id > covered }
        fun isUser(message: ChatMessage) = message.source == ChatMessage.Source.User
        val historyMessages = history.mapIndexed { index, message ->
            var content = if (s.includeThinkContext) message.content else message.content.stripThinkBlocks()
            // A blank user turn is replaced by the resolved replaceEmptyMessage before regex runs
            // on it.
            if (isUser(message) && content.isBlank()) content = mMacroResolver.resolve(s.replaceEmptyMessage, baseMacros)
            // Depth counts from the newest message. With 5 messages, index 4 gets depth 0 and
            // index 1 gets depth 3.
            content = promptRegex(content, if (isUser(message)) RegexPlacement.UserInput else RegexPlacement.AiResponse, history.size - 1 - index)
            TrackedPromptMessage(if (isUser(message)) LLMMessageRole.User else LLMMessageRole.Assistant, content, listOf(PromptSource.History))
        }

        // World info gets its own share of the prompt budget, counted with the model's tokenizer.
        val promptBudget = mRequestFinalizer.promptBudget(provider)
        val worldInfoBudget = s.worldInfoBudget(promptBudget)
        val tokenizer = mTokenizerRegistry.tokenizerFor(provider.model)
        val activation = mWorldBookActivator.activate(
            WorldBookInput(
                entries = input.entries,
                lorebooks = input.lorebooks,
                scanMessages = visible.asReversed().map {
                    // Scans newest first, with speaker names, over visible rather than history.
                    // Summarized messages can therefore still trigger entries.
                    mHistoryBuilder.format(if (isUser(it)) session.userName else character.name, it.content)
                },
                extraScanText = mapOf(
                    WorldBookScanSource.PersonaDescription to session.userDescription,
                    WorldBookScanSource.CharacterDescription to character.description,
                    WorldBookScanSource.CharacterPersonality to character.personality,
                    WorldBookScanSource.CharacterDepthPrompt to character.depthPromptPrompt,
                    WorldBookScanSource.Scenario to character.scenario,
                    WorldBookScanSource.CreatorNotes to (session.creatorNotes ?: character.creatorNotes),
                ),
                states = mWorldBookActivator.decodeStates(session.worldInfoStateJson),
                step = visible.size,
                trigger = input.mode,
                budgetTokens = worldInfoBudget,
                countTokens = tokenizer::count,
            )
        )
        // Each entry's text is macro-resolved with the base macros, then run through
        // WorldInfo-placement regex with no depth.
        val worldInfo = activation.activated.map {
            it to promptRegex(mMacroResolver.resolve(it.contentTemplate, baseMacros), RegexPlacement.WorldInfo, null)
        }
        // All entries at one position become one newline-joined block. It is null when nothing is
        // there, so no empty message is made.
        fun worldInfoText(position: Int) = worldInfo.filter { it.first.position == position }
            .joinToString("\n") { it.second }.takeIf { it.isNotBlank() }
        // Outlet entries are not placed anywhere. They become macros named "outlet::<outletName>",
        // joined by newlines when several share a name, for every resolve below.
        val macros = baseMacros.copy(
            extras = worldInfo.filter { it.first.position == WorldInfoPosition.OUTLET }
                .groupBy({ "outlet::${it.first.outletName}" }, { it.second })
                .mapValues { it.value.joinToString("\n") }
        )
        fun resolve(text: String) = mMacroResolver.resolve(text, macros)
        // Returns null for null or blank text, so listOfNotNull drops sections that resolve to
        // nothing.
        fun tracked(role: LLMMessageRole, text: String?, vararg sources: PromptSource) =
            text?.takeIf { it.isNotBlank() }?.let { TrackedPromptMessage(role, it, sources.toList()) }
        // The block replaces "{0}" in worldInfoFormat.
        fun worldInfoMessage(position: Int) = tracked(
            LLMMessageRole.System, worldInfoText(position)?.let { s.worldInfoFormat.replace("{0}", it) }, PromptSource.WorldInfo,
        )

        // Only the summary's safe content is used. It is wrapped in the template and
        // macro-resolved, and becomes null when blank.
        val summary = input.summary?.content?.summarySafeContent()?.takeIf { it.isNotBlank() }?.let {
            resolve(renderSummaryInjection(s.summaryTemplate, it))
        }
        // Only the call site whose position matches summaryPosition gets the summary; the others
        // get null.
        fun summaryAt(position: SummaryInjectionPosition) =
            tracked(LLMMessageRole.System, summary?.takeIf { s.summaryPosition == position }, PromptSource.Summary)
        // The character's system prompt replaces the main prompt only when includeSystemPrompt is
        // on and the prompt is not blank.
        val mainPrompt = character.systemPrompt.takeIf { s.includeSystemPrompt && it.isNotBlank() } ?: s.mainPrompt
        // Fixed order at the top of the prompt. Personality and scenario use the settings' format
        // strings and are skipped when the card field is blank.
        val head = listOfNotNull(
            summaryAt(SummaryInjectionPosition.BeforeMain),
            tracked(LLMMessageRole.System, resolve(mainPrompt), PromptSource.Main),
            summaryAt(SummaryInjectionPosition.AfterMain),
            tracked(LLMMessageRole.System, resolve(s.auxiliaryPrompt), PromptSource.Auxiliary),
            worldInfoMessage(WorldInfoPosition.BEFORE_CHARACTER),
            tracked(LLMMessageRole.System, resolve(character.description), PromptSource.CharacterDescription),
            tracked(LLMMessageRole.System, character.personality.takeIf { it.isNotBlank() }?.let { resolve(s.personalityFormat) }, PromptSource.CharacterPersonality),
            tracked(LLMMessageRole.System, character.scenario.takeIf { it.isNotBlank() }?.let { resolve(s.scenarioFormat) }, PromptSource.Scenario),
            worldInfoMessage(WorldInfoPosition.AFTER_CHARACTER),
            tracked(
                LLMMessageRole.System,
                resolve(renderUserPersonaTemplate(s.userPersonaFormat, session.userName, session.userDescription, character.name)),
                PromptSource.UserPersona,
            ),
            worldInfoMessage(WorldInfoPosition.EXAMPLES_TOP),
        )
        // Read once, so the example list and pinning agree within one build.
        val behavior = mExampleBehaviorProvider.current()
        val examples = if (behavior == ExampleDialogueBehavior.Disabled) emptyList() else {
            // Each non-empty example becomes its own system message. It is prefixed by
            // newExampleChatPrompt on its own line when that setting is not blank.
            character.examplesOfDialogue.split(EXAMPLE_SEPARATOR).map { it.trim() }.filter { it.isNotEmpty() }.mapNotNull {
                tracked(LLMMessageRole.System, resolve(listOf(s.newExampleChatPrompt, it).filter(String::isNotBlank).joinToString("\n")), PromptSource.Examples)
            }
        }
        val beforeHistory = listOfNotNull(
            worldInfoMessage(WorldInfoPosition.EXAMPLES_BOTTOM),
            tracked(LLMMessageRole.System, resolve(s.newChatPrompt), PromptSource.NewChat),
        )

        val noteTop = worldInfoText(WorldInfoPosition.USER_NOTE_TOP)
        val noteBottom = worldInfoText(WorldInfoPosition.USER_NOTE_BOTTOM)
        val userNote = resolve(session.userNote)
        // Depth inserts are depth-to-message pairs. The character note goes at its own depth, the
        // user note block at USER_NOTE_DEPTH, the in-chat summary at summaryDepth with the
        // configured role, and AT_DEPTH world info at each entry's depth.
        val inserts = listOfNotNull(
            tracked(promptRole(character.depthPromptRole), resolve(character.depthPromptPrompt), PromptSource.CharacterNote)
                ?.let { character.depthPromptDepth to it },
            listOfNotNull(noteTop, userNote, noteBottom)
                .filter(String::isNotBlank).takeIf { it.isNotEmpty() }?.let { parts ->
                    val sources = listOfNotNull(
                        PromptSource.UserNote.takeIf { userNote.isNotBlank() },
                        PromptSource.WorldInfo.takeIf { noteTop != null || noteBottom != null },
                    )
                    // Sources name UserNote only when the note itself has text, and WorldInfo only
                    // when a framing block exists.
                    USER_NOTE_DEPTH to TrackedPromptMessage(LLMMessageRole.System, parts.joinToString("\n"), sources)
                },
            summaryAt(SummaryInjectionPosition.InChat)?.let { s.summaryDepth to it.copy(role = s.summaryRole.toMessageRole()) },
        ) + worldInfo.filter { it.first.position == WorldInfoPosition.AT_DEPTH }.mapNotNull { (entry, text) ->
            tracked(promptRole(entry.role), text, PromptSource.WorldInfo)?.let { entry.depth to it }
        }
        // Same override rule as the main prompt: a non-blank character value wins only with
        // includeSystemPrompt.
        val postHistory = character.postHistoryInstructions.takeIf { s.includeSystemPrompt && it.isNotBlank() } ?: s.postHistoryPrompt
        // Post-history comes first, then at most one mode nudge; other modes add none.
        val tail = listOfNotNull(
            tracked(LLMMessageRole.System, resolve(postHistory), PromptSource.PostHistory),
            when (input.mode) {
                PromptGenerationMode.Continue -> tracked(LLMMessageRole.System, resolve(s.continueNudge), PromptSource.Continue)
                PromptGenerationMode.Impersonate -> tracked(LLMMessageRole.System, resolve(s.impersonationPrompt), PromptSource.Impersonation)
                else -> null
            },
        )

        // Budget: fixed parts first, then the newest history, then the examples that are not pinned.
        fun cost(message: TrackedPromptMessage) = mRequestFinalizer.countMessage(provider, message.content)
        // Pinned examples are paid for up front like the fixed parts, so the budget loop never
        // cuts them.
        val pinned = if (behavior == ExampleDialogueBehavior.Pinned) examples else emptyList()
        // This can go negative when the fixed parts exceed the budget. Then no history and no
        // unpinned example fits.
        var remaining = promptBudget - (head + pinned + beforeHistory + inserts.map { it.second } + tail).sumOf(::cost)
        var keptFrom = historyMessages.size
        // Walks back from the newest message and stops at the first one that does not fit, so the
        // kept history is always a contiguous newest run. Example: with 100 remaining and newest
        // costs 40, 50 and 30, two messages are kept and 10 is left.
        while (keptFrom > 0 && cost(historyMessages[keptFrom - 1]) <= remaining) remaining -= cost(historyMessages[--keptFrom])
        // Unpinned examples go first: they stay only when the whole history fits.
        val keptExamples = when {
            // Unpinned examples are tried only when keptFrom has reached 0. They are kept in order
            // until the first one that does not fit.
            pinned.isNotEmpty() -> pinned
            keptFrom > 0 -> emptyList()
            else -> examples.takeWhile { message -> (cost(message) <= remaining).also { if (it) remaining -= cost(message) } }
        }
        // Lists the world info the activator dropped, then the cut history oldest first, then the
        // cut examples. Each item has a 40-character preview and its token cost.
        val omitted = activation.omitted +
            history.take(keptFrom).mapIndexed { index, message ->
                val name = if (isUser(message)) session.userName else character.name
                // history and historyMessages share indices, so the cost is that of the formatted
                // message.
                PromptOmittedItem(PromptSource.History, PromptOmissionReason.ContextBudget, "$name: ${message.content.take(40)}", cost(historyMessages[index]))
            } +
            examples.drop(keptExamples.size).map {
                PromptOmittedItem(PromptSource.Examples, PromptOmissionReason.ContextBudget, it.content.take(40), cost(it))
            }

        // Inserts attach only to the kept history, so a depth larger than the kept count puts the
        // insert at the top.
        val body = withDepthInserts(historyMessages.drop(keptFrom), inserts)
        // The routing id replaces the body-patch placeholder, so every request of one session
        // shares it.
        val finalized = mRequestFinalizer.finalize(
            messages = head + keptExamples + beforeHistory + body + tail,
            provider = provider,
            omitted = omitted,
            stream = input.stream,
            routingSessionId = "chat-${session.id}",
            regexHits = hits,
            regexErrors = errors,
        )
        // The activator's next states are returned for storing with the reply.
        return ChatPromptBuildResult(finalized.request, finalized.inspection, mWorldBookActivator.encodeStates(activation.nextStates))
    }
}

/** A depth-n insert goes before the n-th newest kept message; deeper ones go to the top. */
internal fun withDepthInserts(kept: List<TrackedPromptMessage>, inserts: List<Pair<Int, TrackedPromptMessage>>) = buildList {
    // Runs kept.size + 1 times so that depth 0 lands after the last message, and a negative depth
    // is clamped to 0. Example: with 3 kept messages, depth 1 matches index 2, so the insert goes
    // just before the newest message. Inserts with the same depth keep their list order.
    for (index in 0..kept.size) {
        inserts.filter { it.first.coerceIn(0, kept.size) == kept.size - index }.forEach { add(it.second) }
        if (index < kept.size) add(kept[index])
    }
}
