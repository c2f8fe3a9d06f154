/*
 * Room DAO for lorebooks. It lists books newest id first, fetches one and deletes one by id, with
 * whole-entity writes from MutableDao; LorebookDao_Impl carries these queries out.
 */
package me.telranex.rpclient.libs.room.dao

import androidx.room.Dao
import androidx.room.Query
import me.telranex.rpclient.libs.room.MutableDao
import me.telranex.rpclient.libs.room.entity.Lorebook

@Dao
interface LorebookDao : MutableDao<Lorebook> {
    /**
     * Higher ids come first.
     */
    @Query("SELECT * FROM lorebooks ORDER BY id DESC")
    suspend fun getAllLorebooks(): List<Lorebook>

    @Query("SELECT * FROM lorebooks WHERE id = :id")
    suspend fun getLorebookById(id: Long): Lorebook?

    /**
     * The book's entries go with it through their foreign key.
     */
    @Query("DELETE FROM lorebooks WHERE id = :id")
    suspend fun deleteLorebookById(id: Long)
}
