/*
 * Draws the world book list screen from a WorldBookListUiState and turns taps and system file
 * picker results into WorldBookListUiIntent calls to onIntent. Only a Normal state, or a Finished
 * state wrapping one, draws anything. The top bar starts import and create, and each card opens
 * its book or starts export. Export takes two steps: the tapped id is stored before the save
 * picker opens, then read back when the picker returns a location. LoadingRow and EmptyPanel fill
 * the single list slot when there are no items.
 */
package me.telranex.rpclient.feature.worldbooklist.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.MenuBook
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import me.telranex.rpclient.R
import me.telranex.rpclient.feature.worldbooklist.presentation.WorldBookListUiIntent
import me.telranex.rpclient.feature.worldbooklist.presentation.WorldBookListUiState
import me.telranex.rpclient.ui.widgets.AppTopBar
import me.telranex.rpclient.ui.widgets.RpIconBubble
import me.telranex.rpclient.ui.widgets.RpPageTitle
import me.telranex.rpclient.ui.widgets.RpPanel

@Composable
fun WorldBookListLayout(
    state: WorldBookListUiState,
    onIntent: (WorldBookListUiIntent) -> Unit,
) {
    // Finished keeps the last Normal content on screen, so the list stays drawn after the state
    // moves on. None, or a Finished wrapping anything other than Normal, returns before anything
    // is drawn.
    val normal = when (state) {
        is WorldBookListUiState.Normal -> state
        is WorldBookListUiState.Finished -> state.previous as? WorldBookListUiState.Normal
        WorldBookListUiState.None -> null
    } ?: return
    // The id waits here while the system picker asks where to save it.
    var exportId by rememberSaveable { mutableLongStateOf(0L) }
    // Opens the system document picker; a cancelled pick yields a null uri and sends no intent.
    val importer = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let { onIntent(WorldBookListUiIntent.ImportWorldBook(it)) }
    }
    // The callback reads exportId when the picker returns, not when the row was tapped, so
    // exportId must already hold that row's id.
    val exporter = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/json")) { uri ->
        uri?.let { onIntent(WorldBookListUiIntent.ExportWorldBook(exportId, it)) }
    }
    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        // Import accepts JSON or plain-text documents; create goes straight to its intent with no
        // picker.
        AppTopBar(
            title = stringResource(R.string.world_book_manager),
            onBack = { onIntent(WorldBookListUiIntent.Back) },
            actions = {
                IconButton(onClick = { importer.launch(arrayOf("application/json", "text/plain")) }, content = ImportWorldBookIcon)
                IconButton(onClick = { onIntent(WorldBookListUiIntent.CreateWorldBook) }, content = CreateWorldBookIcon)
            },
        )
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(horizontal = 18.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            contentPadding = PaddingValues(bottom = 24.dp),
        ) {
            // The title is always the first item, above the loading, empty or book rows.
            item { RpPageTitle(stringResource(R.string.world_book_library), stringResource(R.string.world_book_subtitle)) }
            when {
                // The spinner shows only while nothing is loaded yet; a reload with items already
                // present keeps showing the old items.
                normal.loading && normal.items.isEmpty() -> item(content = LoadingItem)
                // When the list is empty and not loading, the empty card replaces the rows.
                // Otherwise each book is one card keyed by its id, so ids must be unique, because
                // a lazy list rejects duplicate keys.
                normal.items.isEmpty() -> item(content = EmptyItem)
                else -> items(normal.items, key = { it.id }) { book ->
                    Card(
                        onClick = { onIntent(WorldBookListUiIntent.OpenWorldBook(book.id)) },
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(16.dp),
                    ) {
                        Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                            RpIconBubble(Icons.AutoMirrored.Rounded.MenuBook)
                            Spacer(Modifier.width(12.dp))
                            // weight(1f) gives the texts all the width left after the icon and the
                            // export button, so the button stays at the end of the row.
                            Column(Modifier.weight(1f)) {
                                Text(book.name, style = MaterialTheme.typography.titleSmall)
                                // entryCount is passed as the format argument of the entry_count
                                // string.
                                Text(
                                    stringResource(R.string.entry_count, book.entryCount),
                                    style = MaterialTheme.typography.bodySmall,
                                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.62f),
                                )
                            }
                            // exportId is set before launch because the exporter callback reads
                            // it. The book name plus .json is only the suggested file name in the
                            // save picker.
                            IconButton(
                                onClick = { exportId = book.id; exporter.launch("${book.name}.json") },
                                content = ExportWorldBookIcon,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Spinner and loading text inside a panel; LoadingItem wraps it as the content of the list slot.
 */
@Composable
internal fun LoadingRow() {
    RpPanel {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            CircularProgressIndicator(strokeWidth = 2.dp)
            Text(stringResource(R.string.loading))
        }
    }
}

/**
 * Full-width card whose body is EmptyCardContent; EmptyItem wraps it as the content of the list
 * slot.
 */
@Composable
internal fun EmptyPanel() {
    Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), content = EmptyCardContent)
}
