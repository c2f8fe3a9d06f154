/*
 * Describes a character offered for a group chat, flagging existing members.
 */
package me.telranex.rpclient.feature.groupchat.model

data class GroupChatAvailableCharacterItem(
    val id: Long,
    val name: String,
    val alreadyMember: Boolean,
)
