/*
 * Works out what the entry list shows from the full entry list, a search query and a filter.
 */
package me.telranex.rpclient.feature.worldbookedit.presentation

import me.telranex.rpclient.feature.worldbookedit.model.WorldBookEntryListItem

/** Counts cover every entry; only visibleEntries follows the query and filter. */
data class WorldBookEntryListState(
    val activeCount: Int,
    val totalCount: Int,
    val query: String,
    val filter: WorldBookEntryFilter,
    val visibleEntries: List<WorldBookEntryListItem>,
) {
    companion object {
        /**
         * An entry is shown only if it passes both the filter and the trimmed query. The query
         * matches the name or any keyword, ignoring case; for example, " dragon " keeps an entry
         * named "Red Dragon". A disabled constant entry still passes Constant.
         */
        fun from(
            entries: List<WorldBookEntryListItem>,
            query: String,
            filter: WorldBookEntryFilter,
        ): WorldBookEntryListState {
            val q = query.trim()
            val visible = entries.filter { entry ->
                when (filter) {
                    WorldBookEntryFilter.All -> true
                    WorldBookEntryFilter.Constant -> entry.constant
                    WorldBookEntryFilter.Enabled -> !entry.disabled
                    WorldBookEntryFilter.Disabled -> entry.disabled
                } && (q.isEmpty() || entry.name.contains(q, true) || entry.keywords.any { it.contains(q, true) })
            }
            // activeCount counts the entries that are not disabled, and the query is stored
            // untrimmed.
            return WorldBookEntryListState(entries.count { !it.disabled }, entries.size, query, filter, visible)
        }
    }
}
