package me.telranex.rpclient.libs.utils

private val THINK_BLOCK_REGEX = Regex("<think>.*?(</think>|$)", setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL))

/** Drops `<think>…</think>` blocks (an unclosed one to the end) and trims. */
fun String.stripThinkBlocks(): String = replace(THINK_BLOCK_REGEX, "").trim()

/**
 * Index of the first mention of name, case-insensitive and as a whole word; a name in CJK script
 * matches anywhere, since those scripts put no spaces between words. -1 when absent or blank.
 */
fun String.indexOfName(name: String): Int {
    if (name.isBlank()) return -1
    val escaped = Regex.escape(name.trim())
    val pattern = if (name.any { it.code >= 0x2E80 }) escaped else "(?<![\\p{L}\\p{N}_])$escaped(?![\\p{L}\\p{N}_])"
    return Regex(pattern, RegexOption.IGNORE_CASE).find(this)?.range?.first ?: -1
}
