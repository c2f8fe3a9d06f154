package me.telranex.rpclient.feature.jsonviewer.ui

/** Default content type of the entry list: every item gets null. */
object NullItemKey : (Any?) -> Any? {
    /**
     * Ignores its argument, so all items share one content type.
     */
    override fun invoke(p1: Any?): Any? = null
}
