package me.telranex.rpclient.libs.utils

private val THINK_BLOCK_REGEX = Regex("<think>.*?(</think>|$)", setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL))

/** Drops `<think>…</think>` blocks (an unclosed one to the end) and trims. */
fun String.stripThinkBlocks(): String = replace(THINK_BLOCK_REGEX, "").trim()
