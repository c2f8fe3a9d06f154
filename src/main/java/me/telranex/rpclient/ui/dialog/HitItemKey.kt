/*
 * Maps a list index to the key that the supplied function computes for the hit there.
 */
package me.telranex.rpclient.ui.dialog

import me.telranex.rpclient.libs.regex.RegexExecutionHit

internal class HitItemKey(
    private val key: (RegexExecutionHit) -> Any,
    private val items: List<RegexExecutionHit>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
