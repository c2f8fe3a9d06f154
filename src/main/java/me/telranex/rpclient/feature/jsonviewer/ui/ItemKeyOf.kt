package me.telranex.rpclient.feature.jsonviewer.ui

import me.telranex.rpclient.feature.jsonviewer.model.JsonViewerEntry

/** Maps an index of the entry list to the key of the entry at that index. */
class ItemKeyOf(
    private val key: (Any) -> Any,
    private val items: List<JsonViewerEntry>,
) : (Int) -> Any {
    /**
     * key receives the whole entry, so keys follow entries, not positions.
     */
    override fun invoke(i: Int): Any = key(items[i])
}
