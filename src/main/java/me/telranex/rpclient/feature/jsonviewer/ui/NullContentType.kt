package me.telranex.rpclient.feature.jsonviewer.ui

/** Default content type of the entry list: every item gets null. */
object NullContentType : (Any?) -> Any? {
    /**
     * Ignores its argument, so all items share one content type.
     */
    override fun invoke(item: Any?): Any? = null
}
