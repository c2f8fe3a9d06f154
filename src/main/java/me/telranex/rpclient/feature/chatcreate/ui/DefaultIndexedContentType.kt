package me.telranex.rpclient.feature.chatcreate.ui

internal class DefaultIndexedContentType(
    private val items: List<String>,
) : (Int) -> Any? {
    // The item is looked up, but no content type is assigned.
    override fun invoke(index: Int): Any? {
        // An index outside items throws IndexOutOfBoundsException here.
        items[index]
        return null
    }
}
