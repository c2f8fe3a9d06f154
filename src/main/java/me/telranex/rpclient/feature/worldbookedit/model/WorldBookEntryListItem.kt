/*
 * One entry row, as the book editor lists, searches and filters it.
 */
package me.telranex.rpclient.feature.worldbookedit.model

data class WorldBookEntryListItem(
    val id: Long,
    val name: String,
    val keywords: List<String>,
    val constant: Boolean,
    val disabled: Boolean,
    val order: Int,
    val depth: Int,
)
