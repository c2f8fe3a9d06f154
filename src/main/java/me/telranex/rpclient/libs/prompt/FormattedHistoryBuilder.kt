package me.telranex.rpclient.libs.prompt

import me.telranex.rpclient.libs.utils.stripThinkBlocks

/** Renders messages as `Name: content` text, for summaries and world-info scans. */
class FormattedHistoryBuilder {
    fun format(name: String, content: String, includeThink: Boolean = false): String =
        "$name: ${if (includeThink) content.trim() else content.stripThinkBlocks()}"

    /** One block per message, a blank line between them. */
    fun build(lines: List<Pair<String, String>>, includeThink: Boolean = false): String =
        lines.joinToString("\n\n") { (name, content) -> format(name, content, includeThink) }
}
