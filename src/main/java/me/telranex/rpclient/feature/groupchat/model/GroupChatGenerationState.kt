/*
 * Tracks group chat reply generation as idle, in progress, or failed.
 */
package me.telranex.rpclient.feature.groupchat.model

sealed class GroupChatGenerationState {
    data object Idle : GroupChatGenerationState()

    /**
     * Names the active speaker with a current-of-total progress count.
     */
    data class Generating(
        val speakerName: String,
        val current: Int,
        val total: Int,
    ) : GroupChatGenerationState()

    data class Failed(val message: String) : GroupChatGenerationState()
}
