/*
 * Maps a list index to the content type of the script at that index.
 */
package me.telranex.rpclient.feature.regexscript.ui

import me.telranex.rpclient.libs.regex.RegexScript

class ItemContentTypeFunction(
    private val contentType: (RegexScript) -> Any?,
    private val items: List<RegexScript>,
) : (Int) -> Any? {
    /**
     * An index outside items makes the list lookup throw.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
