package me.telranex.rpclient.feature.jsonviewer.ui

/** Maps an index of the path bar to the key built from the index and its path segment. */
class IndexedItemKey(
    private val key: (Int, String) -> Any,
    private val items: List<String>,
) : (Int) -> Any {
    /**
     * An index outside items throws before key is called.
     */
    override fun invoke(i: Int): Any = key(i, items[i])
}
