/*
 * Bundles one lorebook's id and name with its entry count and entry items.
 */
package me.telranex.rpclient.feature.chatcreate.model

data class ChatCreateLorebookGroupItem(
    val lorebookId: Long,
    val lorebookName: String,
    val entryCount: Int,
    val entries: List<ChatCreateLorebookEntryItem>,
)
