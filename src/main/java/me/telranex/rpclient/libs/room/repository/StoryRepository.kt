package me.telranex.rpclient.libs.room.repository

import me.telranex.rpclient.libs.room.entity.StoryLorebookEntry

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
