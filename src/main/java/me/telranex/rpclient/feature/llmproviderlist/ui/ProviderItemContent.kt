/*
 * Renders one row of a provider list. The instance holds the item list and an intent sink. Each
 * invoke looks up the item by index and wires the card's click, toggle and delete callbacks to
 * intents carrying that item's id as a string.
 */
package me.telranex.rpclient.feature.llmproviderlist.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import me.telranex.rpclient.feature.llmproviderlist.model.LLMProviderListItem
import me.telranex.rpclient.feature.llmproviderlist.presentation.LLMProviderListUiIntent

/** Renders one provider card and forwards its actions as UI intents. */
class ProviderItemContent(
    private val items: List<LLMProviderListItem>,
    private val emit: (LLMProviderListUiIntent) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or this lookup throws before any card is drawn.
        val item = items[index]
        ProviderListCard(
            item = item,
            onClick = { emit(LLMProviderListUiIntent.EditProvider(item.id.toString())) },
            onEnabledChange = { enabled ->
                emit(LLMProviderListUiIntent.ToggleProviderEnabled(item.id.toString(), enabled))
            },
            onDeleteRequest = {
                emit(LLMProviderListUiIntent.ShowDeleteProviderDialog(item.id.toString()))
            },
        )
    }
}
