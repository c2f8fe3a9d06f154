/*
 * Decides which lorebook entries are activated for one generation and carries their timed state to
 * the next one. activate first filters eligible entries by disabled, delay, cooldown and triggers,
 * then activates sticky and constant entries. It then scans recent messages, opt-in extra texts
 * and a recursion buffer of activated content over several passes. Inclusion groups are cut to one
 * winner each, and the survivors are fitted into the global and per-book token budgets. The states
 * it returns record the activation, sticky and cooldown steps with a signature of the entry;
 * decodeStates and encodeStates store them as JSON.
 */
package me.telranex.rpclient.libs.prompt

import com.google.gson.Gson
import kotlin.random.Random
import me.telranex.rpclient.libs.llm.model.LLMMessageRole
import me.telranex.rpclient.libs.room.entity.Lorebook
import me.telranex.rpclient.libs.room.entity.LorebookEntry
import me.telranex.rpclient.libs.room.repository.StoryLorebookRuntimeState

/** Values of `lorebook_entries.position`. */
object WorldInfoPosition {
    /**
     * These are the stored position values, so renumbering them changes how saved entries are
     * placed.
     */
    const val BEFORE_CHARACTER = 0
    const val AFTER_CHARACTER = 1
    const val USER_NOTE_TOP = 2
    const val USER_NOTE_BOTTOM = 3
    const val AT_DEPTH = 4
    const val EXAMPLES_TOP = 5
    const val EXAMPLES_BOTTOM = 6
    const val OUTLET = 7
}

/** Maps a stored role (entry `role`, character `depthPromptRole`): 1 user, 2 assistant, else system. */
fun promptRole(value: Int): LLMMessageRole = when (value) {
    // Any other value, including 0 and negatives, maps to System.
    1 -> LLMMessageRole.User
    2 -> LLMMessageRole.Assistant
    else -> LLMMessageRole.System
}

/** Texts an entry may scan besides the messages, each switched on by its `match*` column. */
enum class WorldBookScanSource { PersonaDescription, CharacterDescription, CharacterPersonality, CharacterDepthPrompt, Scenario, CreatorNotes }

/**
 * One activation run. scanMessages are newest first; step is the generation step that timed
 * effects count in (stories: the story's step, chats: the number of messages).
 */
data class WorldBookInput(
    val entries: List<LorebookEntry>,
    val lorebooks: Map<Long, Lorebook>,
    val scanMessages: List<String>,
    val extraScanText: Map<WorldBookScanSource, String> = emptyMap(),
    val states: List<StoryLorebookRuntimeState> = emptyList(),
    val step: Int,
    val trigger: PromptGenerationMode = PromptGenerationMode.Normal,
    val budgetTokens: Int,
    val countTokens: (String) -> Int,
    val random: Random = Random.Default,
)

/** Activated entries in `order`, the ones the budget dropped, and one state per input entry. */
data class WorldBookActivation(
    val activated: List<LorebookEntry>,
    val omitted: List<PromptOmittedItem>,
    val nextStates: List<StoryLorebookRuntimeState>,
)

/**
 * Counts passes after the first scan: pass 0 plus at most 5 recursion passes, so at most 6 scans
 * per activation.
 */
private const val MAX_RECURSION_PASSES = 5
/**
 * A key written as /pattern/flags is used as a regex; the flag group takes lowercase letters only.
 */
private val REGEX_KEY = Regex("^/(.+)/([a-z]*)$", RegexOption.DOT_MATCHES_ALL)

/**
 * Decides which world-book entries enter a prompt: constants, keyword matches (with secondary
 * keywords, probability, recursion and inclusion groups) and entries kept on by sticky, within the
 * token budgets; delay and cooldown hold entries back. The runtime state goes out in nextStates.
 */
class WorldBookActivator {
    // One Gson instance serves the keyword and trigger lists and the state JSON.
    private val mGson = Gson()

    fun activate(input: WorldBookInput): WorldBookActivation {
        val step = input.step
        // If two states share an entry id, associateBy keeps the last one.
        val states = input.states.associateBy { it.lorebookEntryId }
        // A state written for other content or keys is void: an edited entry starts afresh.
        fun stateOf(entry: LorebookEntry) = states[entry.id]?.takeIf { it.stateSignature == signature(entry) }
        // The sticky window is inclusive: activated at step 10 with sticky 3 gives stickyUntilStep
        // 13, so the entry is sticky at steps 10 to 13.
        fun isSticky(entry: LorebookEntry) = stateOf(entry)?.let {
            it.activatedAtStep != null && it.stickyUntilStep != null && step in it.activatedAtStep..it.stickyUntilStep
        } == true
        // Cooldown begins after the sticky end, or after the activation step when the entry had no
        // sticky. With activation at 10, sticky 3 and cooldown 2, the entry cools at steps 14 and
        // 15 and is free again at 16.
        fun isCoolingDown(entry: LorebookEntry) = stateOf(entry)?.let {
            val end = it.stickyUntilStep ?: it.activatedAtStep
            it.cooldownUntilStep != null && end != null && step > end && step <= it.cooldownUntilStep
        } == true

        // && binds tighter than ||: a sticky entry skips both cooldown and delay, and any other
        // entry needs no cooldown and step ≥ delay, where a null delay counts as 0.
        val eligible = input.entries.filter { entry ->
            !entry.disabled && (isSticky(entry) || !isCoolingDown(entry) && step >= (entry.delay ?: 0)) &&
                parseList(entry.triggersJson).let { it.isEmpty() || input.trigger.triggerName in it }
        }
        // Sticky entries stay in the prompt without a new key match or roll, and their stored
        // state is kept as it is.
        val stickyIds = eligible.filter(::isSticky).mapTo(HashSet()) { it.id }
        val activated = LinkedHashMap<Long, LorebookEntry>()
        val scores = HashMap<Long, Int>()
        val rolledOut = HashSet<Long>()
        // Probability 100 or more always passes; otherwise nextInt(100) < probability, so 30
        // passes on draws 0 to 29 and 0 or less never passes.
        fun roll(entry: LorebookEntry) = entry.probability >= 100 || input.random.nextInt(100) < entry.probability

        // A constant entry rolls once. If the roll fails it goes into rolledOut, so a key match in
        // a later pass cannot bring it in.
        eligible.filter { it.id in stickyIds || it.constant }.forEach {
            if (it.id in stickyIds || roll(it)) activated[it.id] = it else rolledOut += it.id
        }
        var buffer = ""
        var pass = 0
        while (true) {
            // Each entry rolls at most once per activation. delayUntilRecursion entries are
            // skipped in pass 0, so they can only match text from activated content.
            eligible.filter { it.id !in activated && it.id !in rolledOut && (pass > 0 || !it.delayUntilRecursion) }
                .forEach { entry ->
                    val score = keyScore(entry, scanText(entry, input, buffer)) ?: return@forEach
                    if (roll(entry)) {
                        activated[entry.id] = entry
                        scores[entry.id] = score
                    } else rolledOut += entry.id
                }
            // Recursion: the content of active entries of recursive books is scanned in one more pass.
            val next = activated.values
                .filter { input.lorebooks[it.lorebookId]?.recursiveScanning == true && !it.preventRecursion }
                .joinToString("\n") { it.contentTemplate }
            // Stops when the recursion text stops changing or the pass cap is passed. The ++pass
            // runs only when the buffer changed, and the buffer also includes sticky and constant
            // entries of recursive books.
            if (next == buffer || ++pass > MAX_RECURSION_PASSES) break
            buffer = next
        }

        // Groups are resolved before the budget, so members that lose their group never use any
        // tokens.
        val grouped = applyGroups(activated.values.toList(), scores, stickyIds, input.random)
        val included = mutableListOf<LorebookEntry>()
        val omitted = mutableListOf<PromptOmittedItem>()
        var used = 0
        val usedByBook = HashMap<Long, Int>()
        // Higher order takes the budget first. Example with a budget of 100 and entries of order
        // 50 (60 tokens), 40 (50 tokens) and 30 (30 tokens): 50 goes in at 60 used, 40 would reach
        // 110 and is omitted, and 30 goes in at 90.
        grouped.sortedByDescending { it.order }.forEach { entry ->
            val tokens = input.countTokens(entry.contentTemplate)
            // A missing book, or a book budget of 0 or less, means no per-book limit.
            val bookBudget = input.lorebooks[entry.lorebookId]?.tokenBudget ?: 0
            val bookUsed = usedByBook[entry.lorebookId] ?: 0
            if (entry.ignoreBudget || used + tokens <= input.budgetTokens && (bookBudget <= 0 || bookUsed + tokens <= bookBudget)) {
                included += entry
                // ignoreBudget entries are always included and count against neither the global
                // nor the book budget.
                if (!entry.ignoreBudget) {
                    used += tokens
                    usedByBook[entry.lorebookId] = bookUsed + tokens
                }
            } else {
                // The label is the entry's name, or the first 40 characters of its content when
                // the name is blank.
                omitted += PromptOmittedItem(PromptSource.WorldInfo, PromptOmissionReason.WorldInfoBudget, entry.name.ifBlank { entry.contentTemplate.take(40) }, tokens)
            }
        }

        val includedIds = included.mapTo(HashSet()) { it.id }
        // One state per input entry, in input order. Entries newly included this step get a fresh
        // state; sticky ones keep theirs, so their window is not extended. Other entries keep a
        // still-valid old state or get an empty one.
        val nextStates = input.entries.map { entry ->
            if (entry.id in includedIds && entry.id !in stickyIds) {
                // A null or non-positive sticky or cooldown sets no end. Cooldown counts from the
                // sticky end, so step 10 with sticky 3 and cooldown 2 gives 13 and 15.
                val stickyUntil = entry.sticky?.takeIf { it > 0 }?.let { step + it }
                val cooldownUntil = entry.cooldown?.takeIf { it > 0 }?.let { (stickyUntil ?: step) + it }
                StoryLorebookRuntimeState(entry.id, step, stickyUntil, cooldownUntil, signature(entry))
            } else stateOf(entry) ?: StoryLorebookRuntimeState(entry.id, null, null, null, null)
        }
        // The output is in ascending order, the reverse of the budget pass; sortedBy is stable, so
        // ties keep their budget-pass order.
        return WorldBookActivation(included.sortedBy { it.order }, omitted, nextStates)
    }

    /** Chats keep the states as JSON in `worldInfoStateJson`. */
    fun decodeStates(json: String): List<StoryLorebookRuntimeState> =
        runCatching { mGson.fromJson(json, Array<StoryLorebookRuntimeState>::class.java)?.toList() }.getOrNull().orEmpty()

    // decodeStates reads back this output; malformed or null JSON decodes to an empty list.
    fun encodeStates(states: List<StoryLorebookRuntimeState>): String = mGson.toJson(states)

    // Any change to the content or either keyword list gives a new signature, which voids the
    // stored state through stateOf.
    private fun signature(entry: LorebookEntry): String =
        listOf(entry.contentTemplate, entry.keywordsJson, entry.secondaryKeywordsJson).joinToString("\u0000").hashCode().toString(16)

    // Malformed or null JSON yields an empty list, and items are trimmed with blanks dropped. An
    // entry without primary keywords therefore never matches by key and activates only as constant
    // or sticky.
    private fun parseList(json: String): List<String> =
        runCatching { mGson.fromJson(json, Array<String>::class.java)?.toList() }.getOrNull().orEmpty()
            .map { it.trim() }.filter { it.isNotEmpty() }

    // The scan depth comes from the entry, else from its book, else 0. Depth 0 scans no messages,
    // only the chosen extras and the buffer.
    private fun scanText(entry: LorebookEntry, input: WorldBookInput, buffer: String): String {
        val depth = entry.scanDepth ?: input.lorebooks[entry.lorebookId]?.scanDepth ?: 0
        // mapOf keeps insertion order, so extras are joined in this fixed order; a source with no
        // text in extraScanText is skipped.
        val extras = mapOf(
            WorldBookScanSource.PersonaDescription to entry.matchPersonaDescription,
            WorldBookScanSource.CharacterDescription to entry.matchCharacterDescription,
            WorldBookScanSource.CharacterPersonality to entry.matchCharacterPersonality,
            WorldBookScanSource.CharacterDepthPrompt to entry.matchCharacterDepthPrompt,
            WorldBookScanSource.Scenario to entry.matchScenario,
            WorldBookScanSource.CreatorNotes to entry.matchCreatorNotes,
        ).filterValues { it }.keys.mapNotNull { input.extraScanText[it] }
        // scanMessages are newest first, so take(depth) keeps the most recent depth messages.
        return (input.scanMessages.take(depth) + extras + buffer).joinToString("\n")
    }

    /** Matched keys (primary + secondary), or null when the entry does not match. */
    private fun keyScore(entry: LorebookEntry, text: String): Int? {
        // The number of matched primary keys plus secondary hits becomes the score that group
        // scoring compares.
        val primary = parseList(entry.keywordsJson).count { matches(it, text, entry) }
        if (primary == 0) return null
        val secondary = parseList(entry.secondaryKeywordsJson)
        if (secondary.isEmpty()) return primary
        val hits = secondary.count { matches(it, text, entry) }
        // With secondary keys [a, b] and one hit, NOT_ALL and AND_ANY pass while NOT_ANY and
        // AND_ALL fail. Any other selectiveLogic value acts as AND_ANY.
        val passes = when (entry.selectiveLogic) {
            1 -> hits < secondary.size // NOT_ALL
            2 -> hits == 0 // NOT_ANY
            3 -> hits == secondary.size // AND_ALL
            else -> hits > 0 // AND_ANY
        }
        return if (passes) primary + hits else null
    }

    private fun matches(key: String, text: String, entry: LorebookEntry): Boolean {
        // Regex keys ignore caseSensitive and matchWholeWords. Only the flags i, s and m take
        // effect, and others are ignored.
        REGEX_KEY.matchEntire(key)?.let { match ->
            val options = buildSet {
                if ('i' in match.groupValues[2]) add(RegexOption.IGNORE_CASE)
                if ('s' in match.groupValues[2]) add(RegexOption.DOT_MATCHES_ALL)
                if ('m' in match.groupValues[2]) add(RegexOption.MULTILINE)
            }
            // A pattern that fails to compile counts as no match instead of throwing.
            return runCatching { Regex(match.groupValues[1], options).containsMatchIn(text) }.getOrDefault(false)
        }
        // A null caseSensitive matches without regard to case, and a null matchWholeWords matches
        // as a substring.
        val options = if (entry.caseSensitive == true) emptySet() else setOf(RegexOption.IGNORE_CASE)
        // \w is ASCII-only here, so a CJK key still matches inside CJK text as a whole word.
        val pattern = if (entry.matchWholeWords == true) "(?<!\\w)${Regex.escape(key)}(?!\\w)" else Regex.escape(key)
        // The key is escaped, so plain keys match literally even when they contain regex
        // characters.
        return Regex(pattern, options).containsMatchIn(text)
    }

    /** Keeps one entry per inclusion group: a sticky one, else an override, else a weighted pick. */
    private fun applyGroups(
        activated: List<LorebookEntry>,
        scores: Map<Long, Int>,
        stickyIds: Set<Long>,
        random: Random,
    ): List<LorebookEntry> {
        // An entry can belong to several comma-separated groups, and losing any one of them
        // removes it. Groups with one member are left alone.
        val losers = HashSet<Long>()
        activated.flatMap { entry -> entry.group.split(',').map { it.trim() }.filter { it.isNotEmpty() }.map { it to entry } }
            .groupBy({ it.first }, { it.second })
            .values.filter { it.size > 1 }
            .forEach { members ->
                val winner = members.firstOrNull { it.id in stickyIds }
                    ?: members.filter { it.groupOverride }.maxByOrNull { it.order }
                    ?: run {
                        // If any member uses group scoring, only the top scorers stay in the pool.
                        // Sticky and constant entries have no score and count as 0.
                        val pool = if (members.any { it.useGroupScoring }) {
                            val top = members.maxOf { scores[it.id] ?: 0 }
                            members.filter { (scores[it.id] ?: 0) == top }
                        } else members
                        // A null weight counts as 100. The total is raised to at least 1 so
                        // nextInt never gets 0.
                        var ticket = random.nextInt(pool.sumOf { it.groupWeight ?: 100 }.coerceAtLeast(1))
                        // With weights 100 and 300, the ticket falls in 0 to 399. Ticket 150 drops
                        // to 50 after the first entry and below 0 at the second, so the second
                        // wins 3 times in 4. When every weight is 0, pool.first() is chosen.
                        pool.firstOrNull { ticket -= it.groupWeight ?: 100; ticket < 0 } ?: pool.first()
                    }
                // A winner in one group can still be removed as a loser in another group it
                // belongs to.
                members.filter { it.id != winner.id }.mapTo(losers) { it.id }
            }
        return activated.filterNot { it.id in losers }
    }
}
