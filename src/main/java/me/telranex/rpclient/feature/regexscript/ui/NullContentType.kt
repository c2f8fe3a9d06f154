/*
 * A content-type function that ignores its argument and always returns null.
 */
package me.telranex.rpclient.feature.regexscript.ui

object NullContentType : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? = null
}
