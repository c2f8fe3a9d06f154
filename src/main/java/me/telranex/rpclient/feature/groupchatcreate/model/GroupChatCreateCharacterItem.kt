/*
 * One character on the creation screen, with its parsed tags, its non-blank greetings and whether
 * it is selected.
 */
package me.telranex.rpclient.feature.groupchatcreate.model

data class GroupChatCreateCharacterItem(
    val id: Long,
    val name: String,
    val description: String,
    val tags: List<String>,
    val greetings: List<String>,
    val selected: Boolean,
)
