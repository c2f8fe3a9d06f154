package me.telranex.rpclient.feature.jsonviewer.ui

import me.telranex.rpclient.feature.jsonviewer.model.JsonViewerEntry

/** Maps an index of the entry list to the content type of the entry at that index. */
class ItemContentTypeOf(
    private val contentType: (Any) -> Any?,
    private val items: List<JsonViewerEntry>,
) : (Int) -> Any? {
    /**
     * contentType receives the entry itself; an index outside items throws.
     */
    override fun invoke(i: Int): Any? = contentType(items[i])
}
