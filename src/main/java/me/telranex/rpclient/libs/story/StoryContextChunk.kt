/*
 * Module-internal value holding context text with its start, end, distance and required flag.
 */
package me.telranex.rpclient.libs.story

internal data class StoryContextChunk(
    val content: String,
    val start: Int,
    val end: Int,
    val distance: Int,
    val required: Boolean,
)
