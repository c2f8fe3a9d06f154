/*
 * Renders the chat message at a lazy list index as a MessageBubble. The message comes from items,
 * and the character, expanded think blocks and editing data come from the normal chat state. User
 * actions go out through emit.
 */
package me.telranex.rpclient.feature.chat.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import me.telranex.rpclient.feature.chat.model.ChatMessageUiModel
import me.telranex.rpclient.feature.chat.presentation.ChatUiIntent
import me.telranex.rpclient.feature.chat.presentation.ChatUiState

internal class ChatNormalMessageItem(
    private val items: List<ChatMessageUiModel>,
    private val state: ChatUiState.Normal,
    private val emit: (ChatUiIntent) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
            val message = items[index]
            // Only index 0 gets isLastAssistantMessage, whatever its role. isEditing is true only
            // for the message whose id equals editingMessageId, but every bubble receives the same
            // editing draft.
            MessageBubble(
                message = message,
                character = state.character,
                expandedThinkBlockIds = state.conversationState.expandedThinkBlockIds,
                isEditing = message.id == state.conversationState.editingMessageId,
                editingDraft = state.conversationState.editingMessageDraft,
                isLastAssistantMessage = index == 0,
                emit = emit,
            )
    }
}
