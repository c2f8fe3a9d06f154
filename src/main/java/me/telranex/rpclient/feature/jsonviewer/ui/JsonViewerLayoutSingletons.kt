/*
 * Holds fixed composable lambdas for the JSON viewer screen as values of one object, so callers
 * pass the same lambda instances each time instead of building new ones. Two are list items typed
 * with a `LazyItemScope` receiver, one is padded loading content, and one renders
 * `JsonViewerLayout` with a hand-built state for previews.
 */
package me.telranex.rpclient.feature.jsonviewer.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.DataObject
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.ui.res.stringResource
import me.telranex.rpclient.R
import me.telranex.rpclient.feature.jsonviewer.model.JsonViewerEntry
import me.telranex.rpclient.feature.jsonviewer.model.JsonViewerNodeType
import me.telranex.rpclient.feature.jsonviewer.presentation.JsonViewerUiState
import me.telranex.rpclient.ui.widgets.RpInfoCard
import me.telranex.rpclient.ui.widgets.RpPageTitle

/**
 * The receiver and parameter warnings are silenced because the item lambdas must carry the
 * `LazyItemScope` receiver to fit a lazy list's item content type, though their bodies never use
 * it.
 */
@Suppress("UnusedReceiverParameter", "UnusedParameter")
internal object JsonViewerLayoutSingletons {
    /**
     * Reads both strings from resources at composition time, so the page title follows the current
     * locale.
     */
    internal val titleItem: @Composable LazyItemScope.() -> Unit = {
        RpPageTitle(
            title = stringResource(R.string.json_viewer),
            subtitle = stringResource(R.string.json_viewer_subtitle)
        )
    }

    /**
     * Spans the full list width, unlike the title, which gets no width modifier here.
     */
    internal val emptyNodeItem: @Composable LazyItemScope.() -> Unit = {
        RpInfoCard(
            modifier = Modifier.fillMaxWidth(),
            icon = Icons.Rounded.DataObject,
            title = stringResource(R.string.json_empty_node),
            subtitle = stringResource(R.string.json_empty_node_desc)
        )
    }

    /**
     * Padding is applied before `fillMaxSize` and `background`, so the background fills only the
     * area inside the given insets and the spinner centers within that area.
     */
    internal val loadingContent: @Composable (PaddingValues) -> Unit = { paddingValues: PaddingValues ->
        Box(
            modifier =
                Modifier
                    .padding(paddingValues)
                    .fillMaxSize()
                    .background(MaterialTheme.colorScheme.background),
            contentAlignment = Alignment.Center
        ) {
            // No progress value is passed, so the indicator spins without end until this content
            // is replaced.
            CircularProgressIndicator()
        }
    }

    /**
     * The state is fixed: two entries at depths 0 and 2, one with a badge, and a back action
     * enabled, which shows indentation, badges and level navigation in one render.
     */
    internal val previewLayout: @Composable () -> Unit = {
        val previewState =
            JsonViewerUiState.Normal(
                title = "Request JSON",
                currentPathLabels = listOf("Root", "messages", "[0]"),
                currentNodeType = JsonViewerNodeType.Object,
                currentNodeChildCount = 3,
                entries =
                    listOf(
                        JsonViewerEntry(
                            id = 0,
                            key = "role",
                            type = JsonViewerNodeType.String,
                            valuePreview = "\"user\"",
                            depth = 0
                        ),
                        JsonViewerEntry(
                            id = 1,
                            key = "content",
                            type = JsonViewerNodeType.Array,
                            valuePreview = "[]",
                            depth = 2,
                            badgeText = "content"
                        )
                    ),
                canGoToPreviousLevel = true
            )
        JsonViewerLayout(
            state = previewState
        )
    }
}
