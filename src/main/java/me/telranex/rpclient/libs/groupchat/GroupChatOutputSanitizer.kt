package me.telranex.rpclient.libs.groupchat

/**
 * Cleans one speaker's reply: drops a leading "Name:" of the speaker and, when asked, everything
 * from the first line where another speaker starts talking.
 */
class GroupChatOutputSanitizer {
    fun sanitize(text: String, speakerName: String, otherNames: List<String>, trimOtherSpeakers: Boolean): String {
        var result = text.trimStart().replace(namePrefix(listOf(speakerName)), "")
        val others = otherNames.filter { it.isNotBlank() }
        if (trimOtherSpeakers && others.isNotEmpty()) {
            namePrefix(others, RegexOption.MULTILINE).find(result)?.let { result = result.substring(0, it.range.first) }
        }
        return result.trim()
    }

    private fun namePrefix(names: List<String>, vararg options: RegexOption) = Regex(
        "^[ \\t]*(?:" + names.joinToString("|") { Regex.escape(it.trim()) } + ")[ \\t]*[:：]",
        setOf(RegexOption.IGNORE_CASE, *options),
    )
}
