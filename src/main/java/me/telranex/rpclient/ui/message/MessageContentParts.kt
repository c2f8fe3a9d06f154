package me.telranex.rpclient.ui.message

private val THINK_REGEX = Regex("<think>(.*?)(</think>|\\z)", setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL))

/**
 * Splits `<think>…</think>` blocks from the text. An unclosed block runs to the end and is marked
 * incomplete (still streaming). Think ids are "$idPrefix-<n>" in order; blank text is dropped.
 */
fun String.toMessageContentParts(idPrefix: String): List<MessageContentPart> {
    val parts = mutableListOf<MessageContentPart>()
    fun addText(text: String) {
        if (text.isNotBlank()) parts += MessageContentPart.Text(text.trim())
    }
    var last = 0
    THINK_REGEX.findAll(this).forEachIndexed { n, match ->
        addText(substring(last, match.range.first))
        parts += MessageContentPart.Think("$idPrefix-$n", match.groupValues[1].trim(), match.groupValues[2].isNotEmpty())
        last = match.range.last + 1
    }
    addText(substring(last))
    return parts
}
