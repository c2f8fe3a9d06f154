/*
 * Holds the world book list's fixed bits of UI as composable lambdas in top-level values, so
 * callers can pass one shared instance as an icon, lazy-list item or card slot. The icon lambdas
 * take no receiver. The item lambdas run in LazyItemScope and hand off to LoadingRow and
 * EmptyPanel, and the card body runs in ColumnScope. A preview at the end feeds a fixed state into
 * WorldBookListLayout.
 */
package me.telranex.rpclient.feature.worldbooklist.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.MenuBook
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.FileDownload
import androidx.compose.material.icons.rounded.FileUpload
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import me.telranex.rpclient.R
import me.telranex.rpclient.feature.worldbooklist.model.WorldBookListItem
import me.telranex.rpclient.feature.worldbooklist.presentation.WorldBookListUiState
import me.telranex.rpclient.ui.widgets.RpIconBubble

/**
 * stringResource resolves the description while composing, so it follows the current locale.
 */
internal val ImportWorldBookIcon: @Composable () -> Unit = {
  Icon(
    imageVector = Icons.Rounded.FileDownload,
    contentDescription = stringResource(R.string.import_world_book)
  )
}

internal val CreateWorldBookIcon: @Composable () -> Unit = {
  Icon(
    imageVector = Icons.Rounded.Add,
    contentDescription = stringResource(R.string.create_world_book)
  )
}

/**
 * The LazyItemScope receiver lets this value be passed straight as item content, though the body
 * never uses the scope.
 */
internal val LoadingItem: @Composable LazyItemScope.() -> Unit = {
  LoadingRow()
}

internal val EmptyItem: @Composable LazyItemScope.() -> Unit = {
  EmptyPanel()
}

// Card body shown when there are no world books
internal val EmptyCardContent: @Composable ColumnScope.() -> Unit = {
  Row(
    modifier = Modifier.fillMaxWidth().padding(16.dp),
    verticalAlignment = Alignment.CenterVertically
  ) {
    RpIconBubble(Icons.AutoMirrored.Rounded.MenuBook)
    // The 12.dp gap keeps the bubble apart from the text column.
    Spacer(Modifier.width(12.dp))
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
      Text(
        text = stringResource(R.string.no_world_books),
        fontWeight = FontWeight.SemiBold,
        style = MaterialTheme.typography.titleSmall
      )
      // Alpha 0.62 dims onSurface so the description reads as secondary to the title.
      Text(
        text = stringResource(R.string.no_world_books_desc),
        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.62f),
        style = MaterialTheme.typography.bodySmall
      )
    }
  }
}

/**
 * Unlike the other two icons, this one fixes its size at 18.dp and tints with onSurfaceVariant
 * instead of taking the surrounding content color.
 */
internal val ExportWorldBookIcon: @Composable () -> Unit = {
  Icon(
    imageVector = Icons.Rounded.FileUpload,
    contentDescription = stringResource(R.string.export_world_book),
    modifier = Modifier.size(18.dp),
    tint = MaterialTheme.colorScheme.onSurfaceVariant
  )
}

@Composable
@Preview(showBackground = true)
internal fun WorldBookListLayoutPreview() {
  // A Normal state with two sample items, ids 1 and 2, gives the preview filled rows to draw.
  val state = WorldBookListUiState.Normal(
    items = listOf(WorldBookListItem(id = 1L, name = "World Setting", entryCount = 8), WorldBookListItem(id = 2L, name = "Case Notes", entryCount = 3))
  )
  // The empty onIntent drops every intent, so taps in the preview do nothing.
  WorldBookListLayout(state = state, onIntent = {  })
}
