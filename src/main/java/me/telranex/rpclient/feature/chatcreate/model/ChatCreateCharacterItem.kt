/*
 * Holds one character's id, name, description and tags for listing.
 */
package me.telranex.rpclient.feature.chatcreate.model

data class ChatCreateCharacterItem(
    val id: Long,
    val name: String,
    val description: String,
    val tags: List<String>,
)
