package me.telranex.rpclient.feature.llmproviderlist.ui

/** Maps a list index to the key of the item at that index. */
class ProviderKeyByIndex(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * An out-of-range index throws; Compose requires the returned keys to be unique.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
