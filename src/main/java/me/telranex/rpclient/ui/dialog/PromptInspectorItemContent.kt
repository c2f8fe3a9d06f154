package me.telranex.rpclient.ui.dialog

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import me.telranex.rpclient.libs.prompt.PromptInspectionItem

// Renders the inspector list entry at the given index as a card.
internal class PromptInspectorItemContent(
    private val items: List<PromptInspectionItem>,
    private val onCopyRequest: (String) -> Unit,
) {
    /**
     * The index must lie within items, or the lookup throws; every card gets the same
     * onCopyRequest callback.
     */
    val content: @Composable LazyItemScope.(Int) -> Unit = { index ->
        val item = items[index]
        InspectionItemCard(
            item = item,
            onCopyRequest = onCopyRequest,
        )
    }
}
