/*
 * Groups a lorebook name, an entry name and a fingerprint string.
 */
package me.telranex.rpclient.libs.story

data class StoryLorebookHint(
    val lorebookName: String,
    val entryName: String,
    val fingerprint: String,
)
