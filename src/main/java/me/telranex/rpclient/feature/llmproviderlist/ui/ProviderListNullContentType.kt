package me.telranex.rpclient.feature.llmproviderlist.ui

/** Default content type for provider items: always null. */
object ProviderListNullContentType : (Any?) -> Nothing? {
    /**
     * Null puts every provider item under one shared content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
