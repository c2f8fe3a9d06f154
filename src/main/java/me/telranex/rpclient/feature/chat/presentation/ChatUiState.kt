/*
 * Models the chat screen as a sealed tree of states. Normal holds everything the layout draws:
 * session, character, conversation, world books, the parameters-panel flag, the open dialog and
 * the provider parameters. None and Finished carry no screen data of their own, and ChatLayout
 * draws both as a centered spinner. The smaller state classes split Normal into conversation,
 * world-book and dialog parts that the layout reads separately.
 */
package me.telranex.rpclient.feature.chat.presentation

import me.telranex.rpclient.feature.chat.model.ChatCharacterItem
import me.telranex.rpclient.feature.chat.model.ChatGenerationParams
import me.telranex.rpclient.feature.chat.model.ChatGenerationState
import me.telranex.rpclient.feature.chat.model.ChatLorebookGroupItem
import me.telranex.rpclient.feature.chat.model.ChatMessageUiModel
import me.telranex.rpclient.feature.chat.model.ChatSessionItem
import me.telranex.rpclient.libs.prompt.PromptInspection

sealed class ChatUiState {
    data object None : ChatUiState()

    /**
     * generationParams is null when no usable provider is set; the screen then shows the banner.
     */
    data class Normal(
        val sessionSettings: ChatSessionItem,
        val character: ChatCharacterItem,
        val conversationState: ChatConversationState,
        val lorebookState: ChatLorebookState,
        val showGenerationParams: Boolean,
        val dialogState: ChatDialogState = ChatDialogState.None,
        val generationParams: ChatGenerationParams? = null,
    ) : ChatUiState()

    /**
     * The layout does not unwrap previous, so this state draws the same spinner as None.
     */
    data class Finished(val previous: ChatUiState) : ChatUiState()
}

/**
 * messages are newest first, as the reversed list draws them.
 */
data class ChatConversationState(
    val messages: List<ChatMessageUiModel>,
    val inputDraft: String = "",
    val expandedThinkBlockIds: Set<String> = emptySet(),
    val editingMessageId: String? = null,
    val editingMessageDraft: String = "",
    val generationState: ChatGenerationState = ChatGenerationState.Idle,
)

/**
 * The layout never reads loaded. The panel header shows whenever the state is Normal, and the
 * search field and book list appear only while isExpanded is true.
 */
data class ChatLorebookState(
    val groups: List<ChatLorebookGroupItem>,
    val loaded: Boolean,
    val isExpanded: Boolean = false,
)

/**
 * Normal holds a single dialogState, so at most one of these dialogs is open at a time; None draws
 * no dialog.
 */
sealed class ChatDialogState {
    data object None : ChatDialogState()
    data object Summarizing : ChatDialogState()
    data object Exporting : ChatDialogState()
    /**
     * Carries the inspection to show. The dialog's copy action emits CopyText, and closing it
     * emits DismissDialog.
     */
    data class PromptInspector(val inspection: PromptInspection) : ChatDialogState()
}
