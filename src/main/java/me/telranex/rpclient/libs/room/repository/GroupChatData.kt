/*
 * Groups one group chat session with its members, each paired with their character, plus its
 * messages and an optional summary.
 */
package me.telranex.rpclient.libs.room.repository

import me.telranex.rpclient.libs.room.entity.GroupChatMessage
import me.telranex.rpclient.libs.room.entity.GroupChatSession
import me.telranex.rpclient.libs.room.entity.GroupChatSummary

data class GroupChatData(
    val session: GroupChatSession,
    val members: List<GroupChatMemberData>,
    val messages: List<GroupChatMessage>,
    val summary: GroupChatSummary?,
)
