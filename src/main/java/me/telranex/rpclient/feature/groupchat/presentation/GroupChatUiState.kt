/*
 * Describes every state the group chat screen can be in, and GroupChatLayout picks what to draw
 * from it. Loading, NotFound and Finished carry no data. Normal carries everything the chat page
 * draws, and each of its fields except sessionId has a default.
 */
package me.telranex.rpclient.feature.groupchat.presentation

import me.telranex.rpclient.feature.groupchat.model.GroupChatGenerationState
import me.telranex.rpclient.feature.groupchat.model.GroupChatMemberItem
import me.telranex.rpclient.feature.groupchat.model.GroupChatMessageItem

sealed class GroupChatUiState {
    data object Loading : GroupChatUiState()
    data object NotFound : GroupChatUiState()
    /**
     * Finished draws nothing at all in GroupChatLayout.
     */
    data object Finished : GroupChatUiState()

    /** members are in turn order; messages oldest first. */
    data class Normal(
        val sessionId: Long,
        val title: String = "",
        val messages: List<GroupChatMessageItem> = emptyList(),
        val members: List<GroupChatMemberItem> = emptyList(),
        val inputDraft: String = "",
        val generationState: GroupChatGenerationState = GroupChatGenerationState.Idle,
        val editingMessageId: Long? = null,
        val editingDraft: String = "",
        val expandedThinkBlockIds: Set<String> = emptySet(),
        val hasProvider: Boolean = true,
        val dialogState: GroupChatDialogState = GroupChatDialogState.None,
    ) : GroupChatUiState()
}
