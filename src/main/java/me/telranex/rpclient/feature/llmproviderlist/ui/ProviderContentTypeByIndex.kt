package me.telranex.rpclient.feature.llmproviderlist.ui

/** Maps a list index to the content type of the item at that index. */
class ProviderContentTypeByIndex(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * An out-of-range index throws; the item is passed, not its index.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
