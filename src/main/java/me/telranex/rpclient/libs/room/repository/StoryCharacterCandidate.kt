package me.telranex.rpclient.libs.room.repository

import me.telranex.rpclient.libs.room.entity.Character

/**
 * A character of a story's cast with its stored activation mode and place in the cast.
 */
data class StoryCharacterCandidate(
    val character: Character,
    val activationMode: Int,
    val sortOrder: Int,
)
