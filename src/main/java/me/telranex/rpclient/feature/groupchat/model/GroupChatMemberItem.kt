/*
 * Describes one group chat member, including whether it is muted.
 */
package me.telranex.rpclient.feature.groupchat.model

data class GroupChatMemberItem(
    val id: Long,
    val name: String,
    val description: String,
    val muted: Boolean,
)
