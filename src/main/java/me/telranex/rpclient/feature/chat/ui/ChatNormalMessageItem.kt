package me.telranex.rpclient.feature.chat.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.ComposeCompilerApi
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import me.telranex.rpclient.feature.chat.model.ChatMessageUiModel
import me.telranex.rpclient.feature.chat.presentation.ChatUiState

@OptIn(ComposeCompilerApi::class)
private class ChatNormalMessageItem(
    private val items: List<ChatMessageUiModel>,
    private val state: ChatUiState.Normal,
    private val emit: (ChatUiEvent) -> Unit,
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "CN(it)214@10668L26:LazyDsl.kt#428nma")
        // Dirty flags: compare scope and index only when the caller has not already done so
        var dirty = changed
        if ((changed and 6) == 0) {
            dirty = (if (composer.changed(scope)) 4 else 2) or changed
        }
        if ((changed and 48) == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        // 147 masks bits 1, 2, 16 and 128; the result equals 146 (2 + 16 + 128) only when scope
        // and index are unchanged and bit 1 is clear, which allows skipping.
        if (composer.shouldExecute((dirty and 147) != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    2039820996,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:214)",
                )
            }
            // Throws if index is outside items.
            val message = items[index]
            composer.startReplaceGroup(-906452141)
            sourceInformation(composer, "CN(index,message)*265@11405L458:ChatLayout.kt#g0t5m")
            // Only the item at index 0 is marked as the last assistant message, whatever its role.
            MessageBubble(
                message = message,
                character = state.character,
                expandedThinkBlockIds = state.conversationState.expandedThinkBlockIds,
                isEditing = message.id == state.conversationState.editingMessageId,
                editingDraft = state.conversationState.editingMessageDraft,
                isLastAssistantMessage = index == 0,
                emit = emit,
                composer,
                0,
            )
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Skipping keeps this item's previous content without running the body.
            composer.skipToGroupEnd()
        }
    }
}
