package me.telranex.rpclient.libs.room.repository

import androidx.room.withTransaction
import me.telranex.rpclient.libs.room.AppDatabase
import me.telranex.rpclient.libs.room.entity.Story
import me.telranex.rpclient.libs.room.entity.StoryChapter
import me.telranex.rpclient.libs.room.entity.StoryLorebookEntry
import me.telranex.rpclient.libs.room.entity.StoryVolume

/**
 * Stories with their structure and world-info state. Volumes, and the chapters of each volume
 * (volumeId null included), keep sortOrder 0..n-1.
 */
class StoryRepository(
    private val mAppDatabase: AppDatabase,
) {
    private val mStoryDao = mAppDatabase.getStoryDao()
    private val mVolumeDao = mAppDatabase.getStoryVolumeDao()
    private val mChapterDao = mAppDatabase.getStoryChapterDao()
    private val mLorebookEntryDao = mAppDatabase.getStoryLorebookEntryDao()

    /** Newest first. */
    suspend fun getAllStories(): List<Story> = mStoryDao.getAll()

    suspend fun getChapters(storyId: Long): List<StoryChapter> = mChapterDao.getByStoryId(storyId)

    suspend fun renameStory(storyId: Long, title: String): Boolean = mStoryDao.rename(storyId, title) == 1

    // Volumes, chapters, cast and world-info state go with the story through their foreign keys.
    suspend fun deleteStory(storyId: Long) {
        mStoryDao.deleteById(storyId)
    }

    /**
     * Appends a volume after the story's last one.
     */
    suspend fun createVolume(storyId: Long, title: String): Long = mAppDatabase.withTransaction {
        val sortOrder = mVolumeDao.getByStoryId(storyId).size
        mVolumeDao.insert(StoryVolume(storyId = storyId, title = title, sortOrder = sortOrder))
    }

    /**
     * Appends an empty chapter to the volume, or after the chapters outside volumes when volumeId is
     * null. A volume of another story throws.
     */
    suspend fun createChapter(storyId: Long, volumeId: Long?, title: String): Long = mAppDatabase.withTransaction {
        if (volumeId != null) {
            require(mVolumeDao.getById(volumeId)?.storyId == storyId) { "Volume $volumeId is not in story $storyId" }
        }
        val now = System.currentTimeMillis()
        mChapterDao.insert(
            StoryChapter(
                storyId = storyId,
                volumeId = volumeId,
                title = title,
                content = "",
                sortOrder = mChapterDao.getByStoryId(storyId).count { it.volumeId == volumeId },
                contentRevision = 0,
                createTime = now,
                latestTime = now,
            ),
        )
    }

    suspend fun renameVolume(storyId: Long, volumeId: Long, title: String): Boolean =
        mVolumeDao.rename(volumeId, storyId, title) == 1

    suspend fun renameChapter(storyId: Long, chapterId: Long, title: String): Boolean =
        mChapterDao.rename(chapterId, storyId, title) == 1

    /**
     * Applies a full placement of the story's chapters; false, with nothing changed, unless it
     * names every chapter once and numbers each volume 0..n-1.
     */
    suspend fun moveChapters(storyId: Long, placements: List<StoryChapterPlacement>): Boolean =
        mAppDatabase.withTransaction {
            val chapterIds = mChapterDao.getByStoryId(storyId).map { it.id }.toSet()
            val volumeIds = mVolumeDao.getByStoryId(storyId).map { it.id }.toSet()
            if (!placements.isValidChapterPlacementSnapshot(chapterIds, volumeIds)) return@withTransaction false
            placements.forEach { mChapterDao.updatePlacement(it.chapterId, storyId, it.volumeId, it.sortOrder) }
            true
        }

    /**
     * Deletes the chapter and closes the gap it leaves in its volume.
     */
    suspend fun deleteChapter(storyId: Long, chapterId: Long): Boolean = mAppDatabase.withTransaction {
        val chapter = mChapterDao.getById(chapterId)
        if (chapter == null || mChapterDao.deleteById(chapterId, storyId) != 1) return@withTransaction false
        renumberChapters(storyId, chapter.volumeId)
        true
    }

    /**
     * Deletes the volume; its chapters keep their order after the chapters outside volumes.
     */
    suspend fun deleteVolume(storyId: Long, volumeId: Long): Boolean = mAppDatabase.withTransaction {
        val chapters = mChapterDao.getByStoryId(storyId)
        val ungroupedCount = chapters.count { it.volumeId == null }
        chapters.filter { it.volumeId == volumeId }.forEachIndexed { index, chapter ->
            mChapterDao.updatePlacement(chapter.id, storyId, null, ungroupedCount + index)
        }
        if (mVolumeDao.deleteById(volumeId, storyId) != 1) return@withTransaction false
        mVolumeDao.getByStoryId(storyId).forEachIndexed { index, volume ->
            if (volume.sortOrder != index) mVolumeDao.updateSortOrder(volume.id, storyId, index)
        }
        true
    }

    private suspend fun renumberChapters(storyId: Long, volumeId: Long?) {
        mChapterDao.getByStoryId(storyId).filter { it.volumeId == volumeId }.forEachIndexed { index, chapter ->
            if (chapter.sortOrder != index) mChapterDao.updatePlacement(chapter.id, storyId, volumeId, index)
        }
    }

    suspend fun getWorldInfoStates(storyId: Long): List<StoryLorebookRuntimeState> =
        mLorebookEntryDao.getByStoryId(storyId).map { it.toRuntimeState() }

    /**
     * Stores the states with the step they were computed at; false, with nothing changed, unless
     * they name exactly the story's entries.
     */
    suspend fun saveWorldInfoStates(
        storyId: Long,
        states: List<StoryLorebookRuntimeState>,
        generationStep: Int,
    ): Boolean = mAppDatabase.withTransaction {
        val rows = mLorebookEntryDao.getByStoryId(storyId)
        if (!rows.matches(states)) return@withTransaction false
        mLorebookEntryDao.updateAll(rows.withRuntimeStates(states))
        mStoryDao.updateWorldInfoGenerationStep(storyId, generationStep)
        true
    }
}

internal fun StoryLorebookEntry.toRuntimeState(): StoryLorebookRuntimeState = StoryLorebookRuntimeState(
    lorebookEntryId = lorebookEntryId,
    activatedAtStep = activatedAtStep,
    stickyUntilStep = stickyUntilStep,
    cooldownUntilStep = cooldownUntilStep,
    stateSignature = stateSignature
)

internal fun List<StoryLorebookEntry>.matches(states: List<StoryLorebookRuntimeState>): Boolean {
    if (size != states.size) return false
    val stateMap = states.associateBy { it.lorebookEntryId }
    // Duplicate state ids collapse in the map, so the size check rejects them.
    return stateMap.size == states.size && all { stateMap.containsKey(it.lorebookEntryId) }
}

internal fun List<StoryLorebookEntry>.withRuntimeStates(
    states: List<StoryLorebookRuntimeState>
): List<StoryLorebookEntry> {
    val stateMap = states.associateBy { it.lorebookEntryId }
    return map { entry ->
        val state = requireNotNull(stateMap[entry.lorebookEntryId])
        entry.copy(
            activatedAtStep = state.activatedAtStep,
            stickyUntilStep = state.stickyUntilStep,
            cooldownUntilStep = state.cooldownUntilStep,
            stateSignature = state.stateSignature
        )
    }
}

internal fun List<StoryChapterPlacement>.isValidChapterPlacementSnapshot(
    existingChapterIds: Set<Long>,
    availableVolumeIds: Set<Long>
): Boolean {
    // Together with the set comparison below, this rejects duplicate chapter ids.
    if (size != existingChapterIds.size) return false
    if (map { it.chapterId }.toSet() != existingChapterIds) return false
    if (any { it.volumeId != null && it.volumeId !in availableVolumeIds }) return false

    // Per volume, null included, sort orders must be exactly 0..n-1: orders 2,0,1 pass, orders 0,2
    // fail.
    return groupBy { it.volumeId }.values.all { chapters ->
        chapters.map { it.sortOrder }.sorted() == chapters.indices.toList()
    }
}
