/*
 * Splits message content into plain text parts and think parts; think parts default to complete.
 */
package me.telranex.rpclient.ui.message

sealed class MessageContentPart {
    data class Text(
        val content: String,
    ) : MessageContentPart()

    data class Think(
        val id: String,
        val content: String,
        val isComplete: Boolean = true,
    ) : MessageContentPart()
}
