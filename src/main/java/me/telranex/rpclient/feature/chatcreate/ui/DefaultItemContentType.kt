/*
 * Returns null as the content type for every item, whatever its value.
 */
package me.telranex.rpclient.feature.chatcreate.ui

internal object DefaultItemContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
