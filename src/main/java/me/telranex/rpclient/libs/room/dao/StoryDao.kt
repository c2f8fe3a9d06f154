/*
 * Declares story-level reads and small writes on the stories table, with the remaining writes
 * coming from MutableDao. The rename, step and delete calls return changed row counts, which are 0
 * when no story has that id.
 */
package me.telranex.rpclient.libs.room.dao

import androidx.room.Dao
import androidx.room.Query
import me.telranex.rpclient.libs.room.MutableDao
import me.telranex.rpclient.libs.room.entity.Story

@Dao
interface StoryDao : MutableDao<Story> {
    /**
     * The most recently changed stories come first; on equal latestTime the higher id comes first.
     */
    @Query("SELECT * FROM stories ORDER BY latestTime DESC, id DESC")
    suspend fun getAll(): List<Story>

    @Query("SELECT * FROM stories WHERE id = :id")
    suspend fun getById(id: Long): Story?

    @Query("UPDATE stories SET title = :title WHERE id = :id")
    suspend fun rename(id: Long, title: String): Int

    @Query("UPDATE stories SET worldInfoGenerationStep = :step WHERE id = :id")
    suspend fun updateWorldInfoGenerationStep(id: Long, step: Int): Int

    /**
     * Volumes, chapters, cast and world-info state go with the story through their foreign keys.
     */
    @Query("DELETE FROM stories WHERE id = :id")
    suspend fun deleteById(id: Long): Int
}
