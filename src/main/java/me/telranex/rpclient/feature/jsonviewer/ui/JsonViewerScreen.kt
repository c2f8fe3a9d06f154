/*
 * Draws the JSON viewer for each state: a listing of the current node in Normal, an error card in
 * Invalid, and a loading fill otherwise. The listing holds the page title, a path panel with the
 * breadcrumb and an up button, then one row per entry. Taps and back presses leave as intents
 * through emit, and system back climbs one level while a parent exists.
 */
package me.telranex.rpclient.feature.jsonviewer.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material.icons.rounded.CodeOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import me.telranex.rpclient.R
import me.telranex.rpclient.feature.jsonviewer.model.JsonViewerEntry
import me.telranex.rpclient.feature.jsonviewer.model.JsonViewerNodeType
import me.telranex.rpclient.feature.jsonviewer.presentation.JsonViewerUiIntent
import me.telranex.rpclient.feature.jsonviewer.presentation.JsonViewerUiState
import me.telranex.rpclient.ui.widgets.AppTopBar
import me.telranex.rpclient.ui.widgets.RpInfoCard
import me.telranex.rpclient.ui.widgets.RpPanel

@Composable
fun JsonViewerLayout(
    state: JsonViewerUiState,
    emit: (JsonViewerUiIntent) -> Unit = {},
) {
    // Enabled only while a parent level exists. At the root the press is not consumed here and
    // passes to the next back handler.
    BackHandler(state is JsonViewerUiState.Normal && state.canGoToPreviousLevel) {
        emit(JsonViewerUiIntent.GoToPreviousLevel)
    }
    val title = when (state) {
        is JsonViewerUiState.Normal -> state.title
        is JsonViewerUiState.Invalid -> state.title
        else -> stringResource(R.string.json_viewer)
    }
    // The top bar's arrow sends Back, which finishes the screen from any depth, unlike system
    // back. None, Loading and Finished all fall through to the loading fill.
    Scaffold(topBar = { AppTopBar(title, onBack = { emit(JsonViewerUiIntent.Back) }) }) { padding ->
        when (state) {
            is JsonViewerUiState.Normal -> NormalView(state, emit, padding)
            is JsonViewerUiState.Invalid -> RpInfoCard(
                modifier = Modifier.padding(padding).padding(16.dp),
                icon = Icons.Rounded.CodeOff,
                title = stringResource(R.string.json_invalid_title),
                subtitle = stringResource(state.reason),
            )
            else -> JsonViewerLayoutSingletons.loadingContent(padding)
        }
    }
}

@Composable
private fun NormalView(
    state: JsonViewerUiState.Normal,
    emit: (JsonViewerUiIntent) -> Unit,
    padding: PaddingValues,
) {
    LazyColumn(
        Modifier.padding(padding).fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Item order is fixed: title, path panel, the empty card when there are no entries, then
        // the entries.
        item(content = JsonViewerLayoutSingletons.titleItem)
        item { PathPanel(state, emit) }
        val list = state.entries
        // Entries are empty only for an object or array with no members, since a scalar node lists
        // itself as one entry.
        if (list.isEmpty()) {
            item(content = JsonViewerLayoutSingletons.emptyNodeItem)
        }
        // Entry ids are positions in the list, so they serve as unique row keys.
        items(
            list.size,
            key = ItemKeyOf({ (it as JsonViewerEntry).id }, list),
            contentType = ItemContentTypeOf(NullContentType, list),
        ) { ItemContent(list, emit)(this, it) }
    }
}

// The breadcrumb of the current node, the way up, and what the node holds.
@Composable
private fun PathPanel(state: JsonViewerUiState.Normal, emit: (JsonViewerUiIntent) -> Unit) {
    RpPanel {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The up button matches the BackHandler: it is shown only when a parent level exists.
            if (state.canGoToPreviousLevel) {
                IconButton(onClick = { emit(JsonViewerUiIntent.GoToPreviousLevel) }) {
                    Icon(Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = stringResource(R.string.back))
                }
            }
            val labels = state.currentPathLabels
            LazyRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // Each breadcrumb key joins index and label, for example "2:[0]". This keeps
                // repeated labels, such as the same key at two depths, distinct.
                items(
                    labels.size,
                    key = IndexedItemKey({ i, s -> "$i:$s" }, labels),
                    contentType = IndexedItemContentType(labels),
                ) { IndexedItemContent(labels, labels)(this, it) }
            }
        }
        // Only objects and arrays report a member count; every other type shows the scalar text.
        // Example: an array of 3 members reads as the array label, " · ", then the array text
        // formatted with 3.
        val content = when (state.currentNodeType) {
            JsonViewerNodeType.Object -> stringResource(R.string.json_object_children, state.currentNodeChildCount)
            JsonViewerNodeType.Array -> stringResource(R.string.json_array_children, state.currentNodeChildCount)
            else -> stringResource(R.string.json_scalar_value)
        }
        Text(
            "${stringResource(state.currentNodeType.label)} · $content",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/** A member of the current node; an object or array opens on a tap. */
@Composable
internal fun JsonEntryRow(entry: JsonViewerEntry, onToggle: () -> Unit) {
    // Only objects and arrays can be opened, so only those rows are clickable and show the arrow.
    val container = entry.type == JsonViewerNodeType.Object || entry.type == JsonViewerNodeType.Array
    RpPanel(Modifier.clickable(enabled = container, onClick = onToggle)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(
                entry.key,
                Modifier.weight(1f),
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The type label and badge are joined, for example the object label, " · " and "4". A
            // scalar has no badge, so only its label shows.
            Text(
                listOfNotNull(stringResource(entry.type.label), entry.badgeText).joinToString(" · "),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.primary,
            )
            // The arrow has no content description because it only marks that the row opens.
            if (container) {
                Icon(Icons.AutoMirrored.Rounded.KeyboardArrowRight, contentDescription = null)
            }
        }
        // The preview arrives already cut to a fixed length by the view model, and is further
        // limited here to three monospace lines.
        Text(
            entry.valuePreview,
            Modifier.fillMaxWidth(),
            style = MaterialTheme.typography.bodySmall,
            fontFamily = FontFamily.Monospace,
            maxLines = 3,
            overflow = TextOverflow.Ellipsis,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * Renders the fixed sample state from JsonViewerLayoutSingletons.
 */
@Preview
@Composable
private fun JsonViewerLayoutPreview() {
    JsonViewerLayoutSingletons.previewLayout()
}
