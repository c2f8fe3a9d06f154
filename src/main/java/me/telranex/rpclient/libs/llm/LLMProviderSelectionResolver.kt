package me.telranex.rpclient.libs.llm

import me.telranex.rpclient.libs.AppModel
import me.telranex.rpclient.libs.room.entity.LLMProvider
import me.telranex.rpclient.libs.room.repository.LLMRepository

data class LLMProviderSelection(val provider: LLMProvider, val client: LLMClient)

/**
 * Thrown when the provider a generation needs is not set, gone or disabled; the reason picks the message.
 */
class LLMProviderUnavailableException(val reason: Reason) : IllegalStateException("LLM provider unavailable: $reason") {
    enum class Reason { NoProvider, CharacterProvider, SummaryProvider }
}

/**
 * Picks the provider for a generation: the one bound to the character, else the global one from
 * settings; summaries use the summary provider from settings unless it is 0 (follow the chat's).
 */
class LLMProviderSelectionResolver(
    private val mLLMRepository: LLMRepository,
    private val mClientFactory: LLMClientFactory,
) {
    suspend fun forCharacter(characterId: Long): LLMProviderSelection {
        val providerId = mLLMRepository.getCharacterProviderId(characterId) ?: return forGlobal()
        return select(providerId, LLMProviderUnavailableException.Reason.CharacterProvider)
    }

    suspend fun forGlobal(): LLMProviderSelection =
        select(AppModel.selectedProviderId, LLMProviderUnavailableException.Reason.NoProvider)

    /**
     * characterId is null for group chats and stories, which follow the global provider.
     */
    suspend fun forSummary(characterId: Long?): LLMProviderSelection {
        val providerId = AppModel.summaryProviderId
        return when {
            providerId != 0L -> select(providerId, LLMProviderUnavailableException.Reason.SummaryProvider)
            characterId != null -> forCharacter(characterId)
            else -> forGlobal()
        }
    }

    private suspend fun select(providerId: Long, failure: LLMProviderUnavailableException.Reason): LLMProviderSelection {
        val provider = mLLMRepository.getProviderById(providerId)?.takeIf { it.isEnabled }
            ?: throw LLMProviderUnavailableException(failure)
        return LLMProviderSelection(provider, mClientFactory.create(provider))
    }
}
