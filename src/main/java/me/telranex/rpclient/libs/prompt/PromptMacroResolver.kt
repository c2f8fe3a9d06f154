package me.telranex.rpclient.libs.prompt

import android.content.Context
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date

private val CHAR_MACRO = Regex("\\{\\{\\s*char\\s*\\}\\}|<BOT>", RegexOption.IGNORE_CASE)
private val USER_MACRO = Regex("\\{\\{\\s*user\\s*\\}\\}|<USER>", RegexOption.IGNORE_CASE)
private val TRIM_MACRO = Regex("\\s*\\{\\{\\s*trim\\s*\\}\\}\\s*", RegexOption.IGNORE_CASE)
private val ANY_MACRO = Regex("\\{\\{(.*?)\\}\\}", RegexOption.DOT_MATCHES_ALL)

/**
 * Replaces `{{char}}`/`<BOT>` (kept when characterName is null) and `{{user}}`/`<USER>`; the
 * replacements are taken literally.
 */
fun resolveCharacterUserMacros(text: String, characterName: String?, userName: String): String {
    val withChar = if (characterName == null) text else text.replace(CHAR_MACRO) { characterName }
    return withChar.replace(USER_MACRO) { userName }
}

/**
 * Values for the macros of one prompt; extras are looked up by the macro's text (e.g. `words`, `summary`, `outlet::Name`).
 */
data class PromptMacroContext(
    val characterName: String?,
    val userName: String,
    val persona: String = "",
    val description: String = "",
    val personality: String = "",
    val scenario: String = "",
    val group: String = "",
    val extras: Map<String, String> = emptyMap(),
)

/**
 * Resolves the prompt macros: card and persona fields, `{{group}}`, `{{newline}}`, `{{trim}}`,
 * `{{time}}`, `{{date}}`, `{{weekday}}` (in the app's locale) and `{{// comments}}`, which are
 * removed. Unknown macros stay as written.
 */
class PromptMacroResolver(private val context: Context) {
    fun resolve(text: String, macros: PromptMacroContext): String {
        if ("{{" !in text && "<" !in text) return text
        val locale = context.resources.configuration.locales[0]
        val now = Date()
        val resolved = text.replace(TRIM_MACRO, "").replace(ANY_MACRO) { match ->
            val key = match.groupValues[1].trim()
            when (key.lowercase()) {
                "persona" -> macros.persona
                "description" -> macros.description
                "personality" -> macros.personality
                "scenario" -> macros.scenario
                "group" -> macros.group
                "newline" -> "\n"
                "time" -> android.text.format.DateFormat.getTimeFormat(context).format(now)
                "date" -> DateFormat.getDateInstance(DateFormat.LONG, locale).format(now)
                "weekday" -> SimpleDateFormat("EEEE", locale).format(now)
                else -> if (key.startsWith("//")) "" else
                    macros.extras.entries.firstOrNull { it.key.equals(key, ignoreCase = true) }?.value ?: match.value
            }
        }
        // Last, so that {{char}}/{{user}} inside the inserted card fields are resolved too.
        return resolveCharacterUserMacros(resolved, macros.characterName, macros.userName)
    }
}
