/*
 * Renders one lazy-list row: the item at the given index goes to RequestLogCard along with the
 * intent callback.
 */
package me.telranex.rpclient.feature.requestlog.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import me.telranex.rpclient.feature.requestlog.model.RequestLogItem
import me.telranex.rpclient.feature.requestlog.presentation.RequestLogUiIntent

@Composable
internal fun LazyItemScope.NormalViewItemContent(
    index: Int,
    items: List<RequestLogItem>,
    emit: (RequestLogUiIntent) -> Unit,
) {
    // Index must be within the bounds of items, or this lookup throws.
    val item = items[index]
    RequestLogCard(
        item,
        emit,
    )
}
