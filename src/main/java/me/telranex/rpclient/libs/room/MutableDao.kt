/*
 * Declares generic insert, update and delete calls that Room implements for any entity type T.
 * Each insert returns a row id, and the list variants return one id per item.
 */
package me.telranex.rpclient.libs.room

import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Update

interface MutableDao<T> {
    /**
     * With IGNORE, a row that conflicts is skipped and Room returns -1 for it.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertOrIgnore(data: T): Long

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertOrIgnoreAll(data: List<T>): List<Long>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrReplace(data: T): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrReplaceAll(data: List<T>): List<Long>

    // 更新数据
    @Update
    suspend fun update(data: T)

    @Delete
    suspend fun delete(data: T)
}
