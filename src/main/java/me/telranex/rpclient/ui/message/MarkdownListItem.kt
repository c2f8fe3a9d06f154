/*
 * Pairs one list entry's marker string with its content text.
 */
package me.telranex.rpclient.ui.message

internal data class MarkdownListItem(
    val marker: String,
    val content: String,
)
