/*
 * Returns null as the key for every item, whatever its value.
 */
package me.telranex.rpclient.feature.chatcreate.ui

internal object DefaultItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
