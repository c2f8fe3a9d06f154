/*
 * Pairs a group chat membership record with the character it refers to.
 */
package me.telranex.rpclient.libs.room.repository

import me.telranex.rpclient.libs.room.entity.Character
import me.telranex.rpclient.libs.room.entity.GroupChatMember

data class GroupChatMemberData(
    val relation: GroupChatMember,
    val character: Character,
)
