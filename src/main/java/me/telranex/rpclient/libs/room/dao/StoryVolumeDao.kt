/*
 * Declares the Room operations for story volumes on top of those inherited from MutableDao: a
 * plain insert, listing a story's volumes by sortOrder, lookup by id and targeted edits.
 */
package me.telranex.rpclient.libs.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import me.telranex.rpclient.libs.room.MutableDao
import me.telranex.rpclient.libs.room.entity.StoryVolume

@Dao
interface StoryVolumeDao : MutableDao<StoryVolume> {

    @Insert
    suspend fun insert(data: StoryVolume): Long

    @Query("""
        SELECT * FROM story_volumes
        WHERE storyId = :storyId
        ORDER BY sortOrder ASC
        """)
    suspend fun getByStoryId(storyId: Long): List<StoryVolume>

    /**
     * Returns null when no volume has that id.
     */
    @Query("SELECT * FROM story_volumes WHERE id = :id")
    suspend fun getById(id: Long): StoryVolume?

    @Query("UPDATE story_volumes SET title = :title WHERE id = :id AND storyId = :storyId")
    suspend fun rename(
        id: Long,
        storyId: Long,
        title: String,
    ): Int

    /**
     * Like rename and deleteById, this matches on both id and storyId, so a volume belonging to
     * another story is left alone. The returned Int is the number of rows affected, which is 0 on
     * a mismatch.
     */
    @Query("UPDATE story_volumes SET sortOrder = :sortOrder WHERE id = :id AND storyId = :storyId")
    suspend fun updateSortOrder(
        id: Long,
        storyId: Long,
        sortOrder: Int,
    ): Int

    @Query("DELETE FROM story_volumes WHERE id = :id AND storyId = :storyId")
    suspend fun deleteById(
        id: Long,
        storyId: Long,
    ): Int
}
