/*
 * Turns one entry and an intent sink into a no-argument callback for a row click.
 */
package me.telranex.rpclient.feature.jsonviewer.ui

import me.telranex.rpclient.feature.jsonviewer.model.JsonViewerEntry
import me.telranex.rpclient.feature.jsonviewer.presentation.JsonViewerUiIntent

internal class EntryClickAction(
    private val emit: (JsonViewerUiIntent) -> Unit,
    private val entry: JsonViewerEntry,
) : () -> Unit {
    override fun invoke() {
        // Each call emits a new selection intent, so repeated clicks are not collapsed here.
        emit(JsonViewerUiIntent.EntrySelected(entry.id))
    }
}
