/*
 * Declares the chapter queries on story_chapters that go beyond the inherited MutableDao writes: a
 * plain insert, reads by story or by id, and rename, placement and delete calls that return how
 * many rows they changed.
 */
package me.telranex.rpclient.libs.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import me.telranex.rpclient.libs.room.MutableDao
import me.telranex.rpclient.libs.room.entity.StoryChapter

/**
 * Writes that take a storyId change 0 rows for a chapter of another story.
 */
@Dao
interface StoryChapterDao : MutableDao<StoryChapter> {
    @Insert
    suspend fun insert(data: StoryChapter): Long

    /**
     * Chapters with equal sortOrder fall back to id order, so the list order is stable between
     * reads.
     */
    @Query("SELECT * FROM story_chapters WHERE storyId = :storyId ORDER BY sortOrder ASC, id ASC")
    suspend fun getByStoryId(storyId: Long): List<StoryChapter>

    @Query("SELECT * FROM story_chapters WHERE id = :id")
    suspend fun getById(id: Long): StoryChapter?

    @Query("UPDATE story_chapters SET title = :title WHERE id = :id AND storyId = :storyId")
    suspend fun rename(id: Long, storyId: Long, title: String): Int

    /**
     * A null volumeId is written to the column as SQL NULL.
     */
    @Query("UPDATE story_chapters SET volumeId = :volumeId, sortOrder = :sortOrder WHERE id = :id AND storyId = :storyId")
    suspend fun updatePlacement(id: Long, storyId: Long, volumeId: Long?, sortOrder: Int): Int

    @Query("DELETE FROM story_chapters WHERE id = :id AND storyId = :storyId")
    suspend fun deleteById(id: Long, storyId: Long): Int
}
