package me.telranex.rpclient.ui.widgets

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ExpandLess
import androidx.compose.material.icons.rounded.ExpandMore
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TriStateCheckbox
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.unit.dp
import me.telranex.rpclient.R

/**
 * A world book: the header expands it and its box switches every entry; each entry row switches one.
 * An entry's [keys] stand in for a blank title; with [switches] they also show below it, beside a
 * switch instead of a checkbox. [emptyText] shows for an expanded book without entries.
 */
@Composable
internal fun <T> WorldBookGroup(
    name: String,
    checkedCount: Int,
    total: Int,
    expanded: Boolean,
    onToggleExpanded: () -> Unit,
    onToggleBook: () -> Unit,
    entries: List<T>,
    title: (T) -> String,
    checked: (T) -> Boolean,
    onToggle: (T) -> Unit,
    modifier: Modifier = Modifier,
    keys: (T) -> List<String> = { emptyList() },
    enabled: Boolean = true,
    switches: Boolean = false,
    emptyText: String? = null,
) {
    Column(modifier.fillMaxWidth()) {
        Row(
            Modifier.fillMaxWidth().clickable(onClick = onToggleExpanded),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                if (expanded) Icons.Rounded.ExpandLess else Icons.Rounded.ExpandMore,
                contentDescription = stringResource(if (expanded) R.string.collapse else R.string.expand),
            )
            Column(Modifier.weight(1f)) {
                Text(name, style = MaterialTheme.typography.titleSmall)
                Text("$checkedCount / $total", style = MaterialTheme.typography.labelSmall)
            }
            TriStateCheckbox(
                state = when (checkedCount) {
                    0 -> ToggleableState.Off
                    total -> ToggleableState.On
                    else -> ToggleableState.Indeterminate
                },
                onClick = onToggleBook,
                enabled = enabled,
            )
        }
        if (expanded && entries.isEmpty() && emptyText != null) {
            Text(emptyText, Modifier.padding(start = 32.dp), style = MaterialTheme.typography.bodySmall)
        }
        if (expanded) entries.forEach { entry ->
            val on = checked(entry)
            val entryKeys = keys(entry)
            val text = title(entry).ifBlank { entryKeys.joinToString(", ") }
            Row(
                Modifier.fillMaxWidth().padding(start = 32.dp).toggleable(on, enabled, if (switches) Role.Switch else Role.Checkbox) {
                    onToggle(entry)
                },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (switches) {
                    Column(Modifier.weight(1f)) {
                        Text(text, style = MaterialTheme.typography.bodyMedium)
                        if (entryKeys.isNotEmpty()) {
                            Text(entryKeys.joinToString(", "), style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                        }
                    }
                    Switch(checked = on, onCheckedChange = null, enabled = enabled)
                } else {
                    Checkbox(checked = on, onCheckedChange = null, enabled = enabled)
                    Text(text, Modifier.padding(start = 8.dp), style = MaterialTheme.typography.bodyMedium)
                }
            }
        }
    }
}
