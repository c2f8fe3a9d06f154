package me.telranex.rpclient.libs.regex

private val SLASH_PATTERN = Regex("^/(.*)/([a-z]*)$", RegexOption.DOT_MATCHES_ALL)
private val MACRO = Regex("\\{\\{.*?\\}\\}", RegexOption.DOT_MATCHES_ALL)
private val MATCH_MACRO = Regex("\\{\\{\\s*match\\s*\\}\\}", RegexOption.IGNORE_CASE)
private val GROUP_REFERENCE = Regex("\\$(\\d+)|\\$<([^>]+)>")

/** Runs one regex script over a text. */
class RegexScriptEngine {
    /**
     * Accepts `/pattern/flags` (i, s and m map to Kotlin options, g means replace every match) or a
     * bare pattern, which replaces the first match. Throws PatternSyntaxException when invalid.
     */
    fun compile(findRegex: String): Regex = parse(findRegex).first

    /**
     * `{{match}}` and `$0` in the replacement are the match, `$n`/`$<name>` its groups, each with
     * the script's trim strings removed; macros fill the replacement and, per substituteRegex, the
     * find pattern.
     */
    fun apply(script: RegexScript, text: String, macros: (String) -> String = { it }): String =
        applyOrNull(script, text, macros) ?: text

    /** As [apply], but null when the pattern does not match. */
    fun applyOrNull(script: RegexScript, text: String, macros: (String) -> String = { it }): String? {
        val find = when (script.substituteRegex) {
            1 -> macros(script.scriptRegex)
            2 -> script.scriptRegex.replace(MACRO) { Regex.escape(macros(it.value)) }
            else -> script.scriptRegex
        }
        if (find.isEmpty()) return null
        val (regex, global) = parse(find)
        val first = regex.find(text) ?: return null
        val template = macros(script.replaceRegex.replace(MATCH_MACRO, "\\$0"))
        val trims = script.trimStrings.map(macros).filter { it.isNotEmpty() }
        val replace = { match: MatchResult ->
            template.replace(GROUP_REFERENCE) { reference ->
                val value = reference.groups[1]?.value?.toInt()?.let { index ->
                    if (index < match.groups.size) match.groups[index]?.value else reference.value
                } ?: reference.groups[2]?.let { name -> runCatching { match.groups[name.value]?.value }.getOrNull() }
                trims.fold(value.orEmpty()) { acc, trim -> acc.replace(trim, "") }
            }
        }
        return if (global) regex.replace(text, replace) else text.replaceRange(first.range, replace(first))
    }

    private fun parse(findRegex: String): Pair<Regex, Boolean> {
        val match = SLASH_PATTERN.matchEntire(findRegex) ?: return Regex(findRegex) to false
        val flags = match.groupValues[2]
        val options = buildSet {
            if ('i' in flags) add(RegexOption.IGNORE_CASE)
            if ('s' in flags) add(RegexOption.DOT_MATCHES_ALL)
            if ('m' in flags) add(RegexOption.MULTILINE)
        }
        return Regex(match.groupValues[1], options) to ('g' in flags)
    }
}
