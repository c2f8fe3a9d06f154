/*
 * Holds a volume title with its chapters, which are an empty list when omitted.
 */
package me.telranex.rpclient.libs.story

data class ArchivedVolume(
    val title: String,
    val chapters: List<ArchivedChapter> = emptyList()
)
