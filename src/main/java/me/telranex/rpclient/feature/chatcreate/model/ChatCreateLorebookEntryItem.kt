/*
 * Immutable value holding one lorebook entry's text, trigger keyword lists, category tags,
 * constant flag, order and depth.
 */
package me.telranex.rpclient.feature.chatcreate.model

data class ChatCreateLorebookEntryItem(
    val id: Long,
    val lorebookName: String,
    val name: String,
    val content: String,
    val keywords: List<String>,
    val secondaryKeywords: List<String>,
    val category: List<String>,
    val constant: Boolean,
    val order: Int,
    val depth: Int,
)
