/*
 * Holds a chapter's title and content, with continuationGuidance that may be omitted.
 */
package me.telranex.rpclient.libs.story

data class ArchivedChapter(
    val title: String,
    val content: String,
    val continuationGuidance: String = ""
)
