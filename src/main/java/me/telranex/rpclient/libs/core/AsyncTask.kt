/*
 * Pairs a suspend block, the coroutine context it runs in, and a state value of type S.
 */
package me.telranex.rpclient.libs.core

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope

data class AsyncTask<S>(
    val context: CoroutineContext,
    val restoreState: S,
    val block: suspend CoroutineScope.() -> Unit,
)
