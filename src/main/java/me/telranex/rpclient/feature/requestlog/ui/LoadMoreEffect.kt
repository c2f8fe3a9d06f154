/*
 * Forwards one LoadMore intent to the supplied emit callback and returns; nothing in the body
 * suspends.
 */
package me.telranex.rpclient.feature.requestlog.ui

import kotlinx.coroutines.CoroutineScope
import me.telranex.rpclient.feature.requestlog.presentation.RequestLogUiIntent

internal suspend fun CoroutineScope.emitLoadMore(
    emit: (RequestLogUiIntent) -> Unit,
) {
    emit(RequestLogUiIntent.LoadMore)
}
