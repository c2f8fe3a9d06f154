/*
 * Content type function that ignores its argument and always returns null.
 */
package me.telranex.rpclient.feature.chat.ui

internal object NoLorebookGroupContentType : (Any?) -> Nothing? {
    override fun invoke(value: Any?): Nothing? = null
}
