/*
 * Draws the omitted prompt item at a given index by handing it to OmittedItemCard; an index
 * outside the list throws.
 */
package me.telranex.rpclient.ui.dialog

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import me.telranex.rpclient.libs.prompt.PromptOmittedItem

internal class OmittedItemContent(
    private val items: List<PromptOmittedItem>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        OmittedItemCard(items[index])
    }
}
