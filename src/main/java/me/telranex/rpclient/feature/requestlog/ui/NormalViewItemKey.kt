package me.telranex.rpclient.feature.requestlog.ui

import me.telranex.rpclient.feature.requestlog.model.RequestLogItem

// Maps a list index to the key of the item at that position.
internal fun normalViewItemKey(
    key: (RequestLogItem) -> Any,
    items: List<RequestLogItem>,
): (index: Int) -> Any = { index -> key(items[index]) }
