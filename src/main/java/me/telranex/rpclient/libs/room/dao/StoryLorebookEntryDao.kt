/*
 * Declares the story_lorebook_entries queries: a bulk insert, a bulk update, a read of one story's
 * entries, and a delete of all of them.
 */
package me.telranex.rpclient.libs.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import me.telranex.rpclient.libs.room.MutableDao
import me.telranex.rpclient.libs.room.entity.StoryLorebookEntry

@Dao
interface StoryLorebookEntryDao : MutableDao<StoryLorebookEntry> {
    /**
     * Room's default ABORT conflict strategy applies, so a duplicate key makes the call throw.
     */
    @Insert
    suspend fun insertAll(data: List<StoryLorebookEntry>)

    /**
     * Returns the number of rows changed.
     */
    @Update
    suspend fun updateAll(data: List<StoryLorebookEntry>): Int

    @Query("SELECT * FROM story_lorebook_entries WHERE storyId = :storyId ORDER BY lorebookEntryId ASC")
    suspend fun getByStoryId(storyId: Long): List<StoryLorebookEntry>

    /**
     * Removes every entry of the story, and no row count is returned.
     */
    @Query("DELETE FROM story_lorebook_entries WHERE storyId = :storyId")
    suspend fun deleteByStoryId(storyId: Long)
}
