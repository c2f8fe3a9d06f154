/*
 * Builds the cell for one row of the entry list, pairing the entry at the given index with a click
 * callback that emits its selection.
 */
package me.telranex.rpclient.feature.jsonviewer.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import me.telranex.rpclient.feature.jsonviewer.model.JsonViewerEntry
import me.telranex.rpclient.feature.jsonviewer.presentation.JsonViewerUiIntent

/** Draws one entry row that selects its entry when clicked. */
class ItemContent(
    private val items: List<JsonViewerEntry>,
    private val emit: (JsonViewerUiIntent) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val entry = items[i]
        // Keyed on emit and entry, so recomposition reuses the same callback until either one
        // changes.
        val onToggle = remember(emit, entry) { EntryClickAction(emit, entry) }
        JsonEntryRow(entry = entry, onToggle = onToggle)
    }
}
