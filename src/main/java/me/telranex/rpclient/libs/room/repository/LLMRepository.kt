package me.telranex.rpclient.libs.room.repository

import com.google.gson.Gson
import me.telranex.rpclient.libs.room.AppDatabase
import me.telranex.rpclient.libs.room.entity.CharacterLLMProviderAssociation
import me.telranex.rpclient.libs.room.entity.LLMProvider

/**
 * LLM providers and the provider bound to each character.
 */
class LLMRepository(
    mAppDatabase: AppDatabase,
    private val mGson: Gson,
) {
    private val mProviderDao = mAppDatabase.getLLMProviderDao()
    private val mAssociationDao = mAppDatabase.getCharacterLLMProviderAssociationDao()

    suspend fun getAllProviders(): List<LLMProvider> = mProviderDao.getAllProviders()

    suspend fun getEnabledProviders(): List<LLMProvider> = mProviderDao.getEnabledProviders()

    suspend fun getProviderById(id: Long): LLMProvider? = mProviderDao.getProviderById(id)

    /**
     * Inserts a provider with id 0, otherwise updates it in place; returns its id.
     */
    suspend fun saveProvider(provider: LLMProvider): Long =
        if (provider.id == 0L) mProviderDao.insertOrReplace(provider) else provider.id.also { mProviderDao.update(provider) }

    suspend fun setProviderEnabled(id: Long, enabled: Boolean) = mProviderDao.updateProviderEnabled(id, enabled)

    // Character bindings to the provider go with it through their foreign key.
    suspend fun deleteProvider(id: Long) = mProviderDao.deleteProviderById(id)

    suspend fun countCharactersBoundToProvider(providerId: Long): Int = mAssociationDao.countByProviderId(providerId)

    suspend fun getCharacterProviderId(characterId: Long): Long? = mAssociationDao.getByCharacterId(characterId)?.llmProviderId

    /**
     * A null providerId unbinds the character.
     */
    suspend fun setCharacterProvider(characterId: Long, providerId: Long?) {
        if (providerId == null) {
            mAssociationDao.deleteByCharacterId(characterId)
        } else {
            mAssociationDao.insertOrReplace(CharacterLLMProviderAssociation(characterId, providerId))
        }
    }
}
