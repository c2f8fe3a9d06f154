/*
 * States of the JSON viewer screen: None before Init, Loading while parsing, Normal listing one
 * node, Invalid when nothing can be shown, and Finished, which wraps the state it replaced and
 * makes the activity close.
 */
package me.telranex.rpclient.feature.jsonviewer.presentation

import androidx.annotation.StringRes
import me.telranex.rpclient.feature.jsonviewer.model.JsonViewerEntry
import me.telranex.rpclient.feature.jsonviewer.model.JsonViewerNodeType

sealed class JsonViewerUiState {
    data object None : JsonViewerUiState()
    data object Loading : JsonViewerUiState()

    data class Normal(
        val title: String,
        val currentPathLabels: List<String>,
        val currentNodeType: JsonViewerNodeType,
        val currentNodeChildCount: Int,
        val entries: List<JsonViewerEntry>,
        val canGoToPreviousLevel: Boolean,
    ) : JsonViewerUiState()

    /** reason is the text telling why nothing can be shown (invalid JSON, or no payload). */
    data class Invalid(val title: String, @StringRes val reason: Int) : JsonViewerUiState()

    data class Finished(val previous: JsonViewerUiState) : JsonViewerUiState()
}
