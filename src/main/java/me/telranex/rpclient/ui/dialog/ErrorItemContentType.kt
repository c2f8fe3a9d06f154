/*
 * Maps a list index to the content type that the supplied function gives the error at that
 * position.
 */
package me.telranex.rpclient.ui.dialog

import me.telranex.rpclient.libs.regex.RegexExecutionError

internal class ErrorItemContentType(
    private val contentType: (RegexExecutionError) -> Any?,
    private val items: List<RegexExecutionError>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])

}
