package me.telranex.rpclient.libs.story

import me.telranex.rpclient.libs.room.repository.StoryCharacterCandidate
import me.telranex.rpclient.libs.utils.indexOfName

/**
 * StoryCharacter.activationMode holds the ordinal of Primary, Always, Auto, which the first two
 * reasons share; an Auto character is active only while its name occurs in the scanned text.
 */
class StoryCharacterActivator {
    fun activate(candidates: List<StoryCharacterCandidate>, scanText: String): List<ActiveStoryCharacter> =
        candidates.mapNotNull { candidate ->
            when (candidate.activationMode) {
                StoryCharacterActivationReason.Primary.ordinal ->
                    ActiveStoryCharacter(candidate, StoryCharacterActivationReason.Primary)
                StoryCharacterActivationReason.Always.ordinal ->
                    ActiveStoryCharacter(candidate, StoryCharacterActivationReason.Always)
                else -> candidate.character.name.takeIf { scanText.indexOfName(it) >= 0 }
                    ?.let { ActiveStoryCharacter(candidate, StoryCharacterActivationReason.Name, it.trim()) }
            }
        }.sortedWith(compareBy({ it.reason }, { it.candidate.sortOrder }))
}
