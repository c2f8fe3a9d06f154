/*
 * Declares how a story's cast is read; all writes come from MutableDao.
 */
package me.telranex.rpclient.libs.room.dao

import androidx.room.Dao
import androidx.room.Query
import me.telranex.rpclient.libs.room.MutableDao
import me.telranex.rpclient.libs.room.entity.StoryCharacter

@Dao
interface StoryCharacterDao : MutableDao<StoryCharacter> {
    /**
     * Rows with equal sortOrder have no tie-breaker, so their relative order is not fixed.
     */
    @Query("SELECT * FROM story_characters WHERE storyId = :storyId ORDER BY sortOrder ASC")
    suspend fun getByStoryId(storyId: Long): List<StoryCharacter>
}
