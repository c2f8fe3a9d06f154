/*
 * Lookup, removal and usage count for the character-to-provider binding, with inserts and updates
 * inherited from MutableDao.
 */
package me.telranex.rpclient.libs.room.dao

import androidx.room.Dao
import androidx.room.Query
import me.telranex.rpclient.libs.room.MutableDao
import me.telranex.rpclient.libs.room.entity.CharacterLLMProviderAssociation

/**
 * A character is bound with insertOrReplace, since characterId is the key.
 */
@Dao
interface CharacterLLMProviderAssociationDao : MutableDao<CharacterLLMProviderAssociation> {
    /**
     * Null when the character has no binding. Since characterId is the key, at most one row can
     * match.
     */
    @Query("SELECT * FROM character_llm_provider_associations WHERE characterId = :characterId")
    suspend fun getByCharacterId(characterId: Long): CharacterLLMProviderAssociation?

    @Query("DELETE FROM character_llm_provider_associations WHERE characterId = :characterId")
    suspend fun deleteByCharacterId(characterId: Long)

    /**
     * 0 when no character is bound to the provider, so a caller can check this before removing a
     * provider.
     */
    @Query("SELECT COUNT(*) FROM character_llm_provider_associations WHERE llmProviderId = :providerId")
    suspend fun countByProviderId(providerId: Long): Int
}
