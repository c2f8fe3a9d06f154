/*
 * Room DAO for llm_providers. It lists all providers or only the enabled ones in id order, fetches
 * one by id, sets its enabled flag and deletes it by id, with whole-entity writes inherited from
 * MutableDao.
 */
package me.telranex.rpclient.libs.room.dao

import androidx.room.Dao
import androidx.room.Query
import me.telranex.rpclient.libs.room.MutableDao
import me.telranex.rpclient.libs.room.entity.LLMProvider

@Dao
interface LLMProviderDao : MutableDao<LLMProvider> {
    @Query("SELECT * FROM llm_providers ORDER BY id ASC")
    suspend fun getAllProviders(): List<LLMProvider>

    /**
     * Room stores a Boolean as the integer 1 or 0, so isEnabled = 1 selects the enabled providers.
     */
    @Query("SELECT * FROM llm_providers WHERE isEnabled = 1 ORDER BY id ASC")
    suspend fun getEnabledProviders(): List<LLMProvider>

    /**
     * Returns null when no provider has the id.
     */
    @Query("SELECT * FROM llm_providers WHERE id = :id")
    suspend fun getProviderById(id: Long): LLMProvider?

    @Query("UPDATE llm_providers SET isEnabled = :isEnabled WHERE id = :id")
    suspend fun updateProviderEnabled(id: Long, isEnabled: Boolean)

    @Query("DELETE FROM llm_providers WHERE id = :id")
    suspend fun deleteProviderById(id: Long)
}
