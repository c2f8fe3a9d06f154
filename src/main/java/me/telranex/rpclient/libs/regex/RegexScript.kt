package me.telranex.rpclient.libs.regex

/**
 * A find/replace script in the tavern regex format. placement holds [RegexPlacement.value]s;
 * substituteRegex: 0 = find pattern used as written, 1 = macros filled in, 2 = macros filled in
 * escaped. minDepth/maxDepth bound the message depth (0 = newest) the script runs at.
 */
data class RegexScript(
    val id: String,
    val name: String,
    val scriptRegex: String,
    val replaceRegex: String,
    val placement: List<Int>,
    val trimStrings: List<String> = emptyList(),
    val disabled: Boolean = false,
    val markdownOnly: Boolean = false,
    val promptOnly: Boolean = false,
    val runOnEdit: Boolean = true,
    val substituteRegex: Int = 0,
    val minDepth: Int? = null,
    val maxDepth: Int? = null,
)

/** The tavern placement codes, so that imported files keep their meaning. */
enum class RegexPlacement(val value: Int) {
    Display(0),
    UserInput(1),
    AiResponse(2),
    SlashCommand(3),
    WorldInfo(5),
    Reasoning(6);

    companion object {
        fun fromValue(value: Int): RegexPlacement? = entries.firstOrNull { it.value == value }
    }
}

/** Which script list a screen edits. */
sealed class RegexScriptTarget {
    data object Global : RegexScriptTarget()
    data class Character(val characterId: Long) : RegexScriptTarget()
}

enum class RegexScriptScope { Global, Character }

/** Display runs the markdown-only scripts, Prompt the prompt-only ones, Direct the rest. */
enum class RegexExecutionMode { Display, Prompt, Direct }

data class ScopedRegexScript(val script: RegexScript, val scope: RegexScriptScope)

/** A script that ran on a text; persisted when its result is stored, changed when the text changed. */
data class RegexExecutionHit(
    val scriptName: String,
    val scope: RegexScriptScope,
    val placement: RegexPlacement,
    val mode: RegexExecutionMode,
    val persisted: Boolean,
    val changed: Boolean,
)

/** A script whose pattern failed to compile. */
data class RegexExecutionError(val scriptName: String, val message: String)

data class RegexRunResult(
    val text: String,
    val hits: List<RegexExecutionHit>,
    val errors: List<RegexExecutionError>,
)
