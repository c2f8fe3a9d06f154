/*
 * Holds one character's id, name and greeting texts as a single value compared field by field.
 */
package me.telranex.rpclient.feature.groupchatcreate.model

data class GroupChatGreetingCharacterItem(
    val id: Long,
    val name: String,
    val greetings: List<String>,
)
