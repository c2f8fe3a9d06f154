/*
 * Holds one world book's id, name and entry count for a row of the list.
 */
package me.telranex.rpclient.feature.worldbooklist.model

data class WorldBookListItem(
    val id: Long,
    val name: String,
    val entryCount: Int,
)
