/*
 * Renders one cell of a lazy path bar from a row index: the label comes from items, while the bold
 * last-segment style and the divider are judged against the length of path.
 */
package me.telranex.rpclient.feature.jsonviewer.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

/** Draws one path segment, bold when it is the last one, followed by a "/" separator otherwise. */
class IndexedItemContent(
    private val items: List<String>,
    private val path: List<String>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val segment = items[i]
        Text(
            text = segment,
            fontWeight = if (i == path.lastIndex) FontWeight.Bold else FontWeight.Medium,
            maxLines = 1,
            style = MaterialTheme.typography.labelLarge,
        )
        // With a three-segment path, lastIndex is 2, so indices 0 and 1 get a divider and index 2
        // shows only its bold label.
        if (i < path.lastIndex) {
            Text(
                text = "/",
                color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f),
                style = MaterialTheme.typography.labelLarge,
            )
        }
    }
}
