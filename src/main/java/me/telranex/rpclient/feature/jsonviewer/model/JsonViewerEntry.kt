package me.telranex.rpclient.feature.jsonviewer.model

/**
 * One member of the current node: id is its position there, key its name or "[i]", depth the level
 * of the current node (0 at the root), badgeText the child count of an object or array.
 */
data class JsonViewerEntry(
    val id: Int,
    val key: String,
    val type: JsonViewerNodeType,
    val valuePreview: String,
    val depth: Int,
    val badgeText: String? = null,
)
