package me.telranex.rpclient.libs.room.model

/**
 * One row of the group chat list; latestMessageContent is null for a session without messages.
 */
data class GroupChatSessionOverview(
    val sessionId: Long,
    val title: String,
    val latestTime: Long,
    val memberNames: String,
    val latestMessageContent: String?,
    val messageCount: Int,
)
