/*
 * Passes key the index and its string, so equal strings can get different keys.
 */
package me.telranex.rpclient.feature.chatcreate.ui

internal class IndexedItemKeyAt(
    private val key: (Int, Any) -> Any,
    private val items: List<String>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
