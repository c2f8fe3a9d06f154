/*
 * Turns the greeting choices made while creating a group chat into the opening messages to insert.
 * Each mode gives a list that may be empty: None and unmatched choices give no greetings at all.
 */
package me.telranex.rpclient.libs.groupchat

import me.telranex.rpclient.feature.groupchatcreate.model.GroupChatGreetingCharacterItem
import me.telranex.rpclient.feature.groupchatcreate.model.GroupChatGreetingMode

/**
 * One opening message of a new group chat; characterId null marks a narrator message.
 */
data class PlannedGreeting(
    val characterId: Long?,
    val content: String,
)

class GroupChatGreetingPlanner {
    fun plan(
        mode: GroupChatGreetingMode,
        characters: List<GroupChatGreetingCharacterItem>,
        selectedCharacterId: Long?,
        selectedGreetingIndex: Int,
        customText: String,
    ): List<PlannedGreeting> = when (mode) {
        // Each character gets one random non-blank greeting, and characters that have none add
        // nothing.
        GroupChatGreetingMode.RandomPerCharacter -> characters.mapNotNull { character ->
            character.greetings.filter { it.isNotBlank() }.randomOrNull()?.let { PlannedGreeting(character.id, it) }
        }
        // At most one greeting; an unknown character id or an out-of-range index gives an empty
        // list.
        GroupChatGreetingMode.Manual -> listOfNotNull(
            characters.firstOrNull { it.id == selectedCharacterId }?.let { character ->
                character.greetings.getOrNull(selectedGreetingIndex)?.let { PlannedGreeting(character.id, it) }
            }
        )
        // Trimmed custom text becomes a narrator message with a null characterId; blank text gives
        // nothing.
        GroupChatGreetingMode.Custom -> listOfNotNull(customText.trim().takeIf { it.isNotEmpty() }?.let { PlannedGreeting(null, it) })
        GroupChatGreetingMode.None -> emptyList()
    }
}
