package me.telranex.rpclient.feature.characterlist.ui

// Default content type: null for every item.
object NullContentType : (Any?) -> Nothing? {
    /**
     * Ignores its argument, so every item shares one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
