package me.telranex.rpclient.libs.room.repository

import androidx.room.withTransaction
import me.telranex.rpclient.libs.room.AppDatabase
import me.telranex.rpclient.libs.room.entity.Story
import me.telranex.rpclient.libs.room.entity.StoryChapter
import me.telranex.rpclient.libs.room.entity.StoryCharacter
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
    private val mCharacterDao = mAppDatabase.getStoryCharacterDao()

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

    /**
     * Stores a new story with one empty chapter named after it, its cast (activation mode ordinals,
     * in map order) and its world-book entries.
     */
    suspend fun createStory(title: String, characterModes: Map<Long, Int>, lorebookEntryIds: Set<Long>): Long =
        mAppDatabase.withTransaction {
            val now = System.currentTimeMillis()
            val storyId = mStoryDao.insertOrReplace(
                Story(title = title, memory = "", summary = "", authorNote = "", worldInfoGenerationStep = 0, revision = 0, createTime = now, latestTime = now),
            )
            createChapter(storyId, null, title)
            mCharacterDao.insertOrReplaceAll(characterModes.entries.mapIndexed { index, (id, mode) -> StoryCharacter(storyId, id, index, mode) })
            mLorebookEntryDao.insertAll(lorebookEntryIds.map { StoryLorebookEntry(storyId, it) })
            storyId
        }

    suspend fun getEditorData(storyId: Long): StoryEditorData? {
        val story = mStoryDao.getById(storyId) ?: return null
        return StoryEditorData(story, mVolumeDao.getByStoryId(storyId), mChapterDao.getByStoryId(storyId))
    }

    suspend fun getCharacters(storyId: Long): List<StoryCharacter> = mCharacterDao.getByStoryId(storyId)

    /**
     * Writes the chapter's text and guidance while its revision is still baseRevision; the new
     * revision, or null when the chapter changed or is gone.
     */
    suspend fun saveChapterContent(storyId: Long, chapterId: Long, baseRevision: Long, content: String, guidance: String): Long? =
        mAppDatabase.withTransaction {
            val chapter = mChapterDao.getById(chapterId)?.takeIf { it.storyId == storyId && it.contentRevision == baseRevision }
                ?: return@withTransaction null
            val now = System.currentTimeMillis()
            mChapterDao.update(chapter.copy(content = content, continuationGuidance = guidance, contentRevision = baseRevision + 1, latestTime = now))
            mStoryDao.getById(storyId)?.let { mStoryDao.update(it.copy(latestTime = now)) }
            baseRevision + 1
        }

    /**
     * Stores a generated chapter text with the world-info states it was made with, unless the story
     * settings or the chapter changed since the generation began (null then).
     */
    suspend fun commitGeneration(
        storyId: Long,
        chapterId: Long,
        baseStoryRevision: Long,
        baseChapterRevision: Long,
        content: String,
        guidance: String,
        states: List<StoryLorebookRuntimeState>,
        generationStep: Int,
    ): Long? = mAppDatabase.withTransaction {
        if (mStoryDao.getById(storyId)?.revision != baseStoryRevision) return@withTransaction null
        saveChapterContent(storyId, chapterId, baseChapterRevision, content, guidance)?.also {
            saveWorldInfoStates(storyId, states, generationStep)
        }
    }

    /**
     * Stores the story's settings while its revision is still story.revision, with its cast and its
     * world-book entries (kept entries keep their world-info state); false when the story changed.
     */
    suspend fun updateSettings(story: Story, characters: List<StoryCharacter>, lorebookEntryIds: Set<Long>): Boolean =
        mAppDatabase.withTransaction {
            if (mStoryDao.getById(story.id)?.revision != story.revision) return@withTransaction false
            mStoryDao.update(story.copy(revision = story.revision + 1, latestTime = System.currentTimeMillis()))
            mCharacterDao.getByStoryId(story.id).forEach { mCharacterDao.delete(it) }
            mCharacterDao.insertOrReplaceAll(characters)
            mLorebookEntryDao.getByStoryId(story.id).filter { it.lorebookEntryId !in lorebookEntryIds }.forEach { mLorebookEntryDao.delete(it) }
            mLorebookEntryDao.insertOrIgnoreAll(lorebookEntryIds.map { StoryLorebookEntry(story.id, it) })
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
