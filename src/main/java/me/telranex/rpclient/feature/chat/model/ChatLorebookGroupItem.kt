package me.telranex.rpclient.feature.chat.model

/**
 * A world book in the session panel; characterId is the session character when the book is bound
 * to it, else 0.
 */
data class ChatLorebookGroupItem(
    val lorebookId: Long,
    val bookName: String,
    val characterId: Long,
    val createdAt: Long,
    val entries: List<ChatLorebookEntryItem>,
)

/**
 * enabled: the entry is in the session's entry set.
 */
data class ChatLorebookEntryItem(
    val id: Long,
    val bookId: Long,
    val bookName: String,
    val title: String,
    val keys: List<String>,
    val secondaryKeys: List<String>,
    val constant: Boolean,
    val priority: Int,
    val createdAt: Long,
    val contentPreview: String,
    val enabled: Boolean,
)
