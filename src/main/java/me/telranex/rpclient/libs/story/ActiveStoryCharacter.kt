/*
 * Holds a character candidate with its activation reason and an optional matchedKey, which is null
 * by default.
 */
package me.telranex.rpclient.libs.story

import me.telranex.rpclient.libs.room.repository.StoryCharacterCandidate

data class ActiveStoryCharacter(
    val candidate: StoryCharacterCandidate,
    val reason: StoryCharacterActivationReason,
    val matchedKey: String? = null
)
