package me.telranex.rpclient.feature.groupchat.model

import me.telranex.rpclient.libs.room.repository.LorebookRepository

/** A world book with its entries, as the group chat screens list them for picking. */
data class GroupChatLorebookGroupItem(
    val lorebookId: Long,
    val name: String,
    val entries: List<GroupChatLorebookEntryItem>,
)

data class GroupChatLorebookEntryItem(
    val id: Long,
    val name: String,
    val content: String,
)

internal suspend fun LorebookRepository.loadLorebookGroups() = getAllLorebooks().map { book ->
    GroupChatLorebookGroupItem(book.id, book.name, getEntries(book.id).map { GroupChatLorebookEntryItem(it.id, it.name, it.contentTemplate.take(120)) })
}

/** Books whose name matches query keep all entries; others keep the entries whose name or content matches. */
internal fun List<GroupChatLorebookGroupItem>.matching(query: String): List<GroupChatLorebookGroupItem> {
    if (query.isBlank()) return this
    return mapNotNull { group ->
        if (group.name.contains(query, true)) group
        else group.copy(entries = group.entries.filter { it.name.contains(query, true) || it.content.contains(query, true) })
            .takeIf { it.entries.isNotEmpty() }
    }
}

/** A book with every entry selected is cleared; otherwise all its entries are selected. */
internal fun Set<Long>.toggleLorebook(groups: List<GroupChatLorebookGroupItem>, lorebookId: Long): Set<Long> {
    val ids = groups.firstOrNull { it.lorebookId == lorebookId }?.entries?.map { it.id }?.toSet() ?: return this
    return if (containsAll(ids)) this - ids else this + ids
}
