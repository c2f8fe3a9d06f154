/*
 * Declares file rows keyed by a text uuid, with the shared mutation methods and a delete by that
 * uuid.
 */
package me.telranex.rpclient.libs.room.dao

import androidx.room.Dao
import androidx.room.Query
import me.telranex.rpclient.libs.room.MutableDao
import me.telranex.rpclient.libs.room.entity.FileEntity

@Dao
interface FileDao : MutableDao<FileEntity> {
    @Query("DELETE FROM files WHERE uuid = :uuid")
    suspend fun deleteFileByUuid(uuid: String)
}
