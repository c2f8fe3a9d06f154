/*
 * Maps a list index to the content type that the supplied function gives the hit at that position.
 */
package me.telranex.rpclient.ui.dialog

import me.telranex.rpclient.libs.regex.RegexExecutionHit

internal class HitItemContentType(
    private val contentType: (RegexExecutionHit) -> Any?,
    private val items: List<RegexExecutionHit>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
