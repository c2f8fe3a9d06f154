/*
 * Ignores its argument and always returns null as the error content type.
 */
package me.telranex.rpclient.ui.dialog

internal object NullErrorContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
