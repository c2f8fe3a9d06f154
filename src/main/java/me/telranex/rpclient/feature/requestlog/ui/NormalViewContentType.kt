package me.telranex.rpclient.feature.requestlog.ui

import me.telranex.rpclient.feature.requestlog.model.RequestLogItem

// Maps a list index to the content type of the item at that position.
internal fun normalViewContentType(
    contentType: (RequestLogItem) -> Any?,
    items: List<RequestLogItem>,
): (index: Int) -> Any? = { index -> contentType(items[index]) }
