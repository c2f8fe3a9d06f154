/*
 * Maps a list index to the key of the script at that index, using the supplied key lambda.
 */
package me.telranex.rpclient.feature.regexscript.ui

import me.telranex.rpclient.libs.regex.RegexScript

class ItemKeyFunction(
    private val key: (RegexScript) -> Any,
    private val items: List<RegexScript>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
