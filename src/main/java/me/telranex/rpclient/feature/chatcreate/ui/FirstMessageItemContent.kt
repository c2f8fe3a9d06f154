/*
 * Renders one first-message choice by index. It is selected when the index equals the form's
 * selectedFirstMessageIndex, and its click action emits that index.
 */
package me.telranex.rpclient.feature.chatcreate.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import me.telranex.rpclient.feature.chatcreate.presentation.ChatCreateUiIntent
import me.telranex.rpclient.feature.chatcreate.presentation.ChatCreateUiState

internal class FirstMessageItemContent(
    private val items: List<String>,
    private val state: ChatCreateUiState.Normal,
    private val emit: (ChatCreateUiIntent) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val text = items[index]
        // Matching is by position, so if indices 1 and 3 hold equal text, only the selected index
        // shows as selected.
        val selected = index == state.form.selectedFirstMessageIndex
        val onClick = remember(emit, index) { SelectFirstMessageAction(emit, index) }
        FirstMessageOption(text, selected, onClick)
    }
}
