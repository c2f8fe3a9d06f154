/*
 * Holds one group chat message for display, with content split into renderable parts.
 */
package me.telranex.rpclient.feature.groupchat.model

import me.telranex.rpclient.libs.groupchat.model.GroupChatMessageSource
import me.telranex.rpclient.ui.message.MessageContentPart
import me.telranex.rpclient.ui.message.toMessageContentParts

data class GroupChatMessageItem(
    val id: Long,
    val source: GroupChatMessageSource,
    val speakerName: String,
    val content: String,
    val parts: List<MessageContentPart> = content.toMessageContentParts(id.toString()),
    val time: String,
    val isStreaming: Boolean = false,
)
