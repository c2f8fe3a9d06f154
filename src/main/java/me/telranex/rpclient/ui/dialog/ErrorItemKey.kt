/*
 * Maps a list index to the key that the supplied function derives from the error there.
 */
package me.telranex.rpclient.ui.dialog

import me.telranex.rpclient.libs.regex.RegexExecutionError

internal class ErrorItemKey(
    private val key: (RegexExecutionError) -> Any,
    private val items: List<RegexExecutionError>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
