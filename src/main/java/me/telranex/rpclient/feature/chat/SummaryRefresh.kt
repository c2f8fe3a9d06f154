/*
 * Closes the summarizing dialog by rebuilding the session's UI state, keeping its input draft,
 * lorebook expansion and expanded think blocks.
 */
package me.telranex.rpclient.feature.chat

import me.telranex.rpclient.feature.chat.presentation.ChatDialogState
import me.telranex.rpclient.feature.chat.presentation.ChatUiState

internal class SummaryRefresh(
    private val model: ChatViewModel,
    private val sessionId: Long
) {
    suspend operator fun invoke(){
        val ready = model.uiStateFlow.value as? ChatUiState.Normal ?: return
        // Does nothing unless the state is Normal and the dialog is Summarizing, so other open
        // dialogs stay as they are.
        if(ready.dialogState is ChatDialogState.Summarizing){
            model.refreshUiState(
                sessionId = sessionId,
                inputDraft = ready.conversationState.inputDraft,
                expanded = ready.lorebookState.isExpanded,
                expandedThinkBlockIds = ready.conversationState.expandedThinkBlockIds,
                dialogState = ChatDialogState.None
            )
        }
    }
}
