package me.telranex.rpclient.libs.room.repository

/**
 * The world-info state of one lorebook entry within a story, in generation steps.
 */
data class StoryLorebookRuntimeState(
    val lorebookEntryId: Long,
    val activatedAtStep: Int?,
    val stickyUntilStep: Int?,
    val cooldownUntilStep: Int?,
    val stateSignature: String?,
)
