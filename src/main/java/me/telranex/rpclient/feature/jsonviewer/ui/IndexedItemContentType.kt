package me.telranex.rpclient.feature.jsonviewer.ui

/** Default content type of the path bar: every segment gets null. */
class IndexedItemContentType(private val items: List<String>) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        // The segment is read only so that an out-of-range index throws, like the other mappers.
        items[i]
        return null
    }
}
