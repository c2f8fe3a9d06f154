/*
 * Lists four greeting modes; code branching on them must handle every entry.
 */
package me.telranex.rpclient.feature.groupchatcreate.model

enum class GroupChatGreetingMode {
    RandomPerCharacter,
    Manual,
    Custom,
    None,
}
