package me.telranex.rpclient.libs.story

/**
 * The text range a generation replaces; start == end inserts at the cursor.
 */
data class StoryEditTarget(
    val start: Int,
    val end: Int,
)
