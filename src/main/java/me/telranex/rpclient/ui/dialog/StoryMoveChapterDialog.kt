package me.telranex.rpclient.ui.dialog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import me.telranex.rpclient.R

/**
 * Lists the volumes a chapter can move to (a null volumeId is the ungrouped list). The chosen row
 * starts at currentVolumeId; each choice is reported through onSelectDestination, and confirm is
 * off while moving.
 */
@Composable
fun StoryMoveChapterDialog(
    onDismissRequest: () -> Unit,
    chapterTitle: String,
    destinations: List<StoryChapterDestinationOption>,
    currentVolumeId: Long?,
    moving: Boolean,
    onSelectDestination: (Long?) -> Unit,
    onConfirm: () -> Unit,
) {
    var selected by remember(currentVolumeId) { mutableStateOf(currentVolumeId) }
    AlertDialog(
        onDismissRequest = onDismissRequest,
        title = { Text(stringResource(R.string.story_move_chapter)) },
        text = {
            Column {
                Text(chapterTitle, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
                destinations.forEach { option ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .selectable(option.volumeId == selected, enabled = !moving) {
                                selected = option.volumeId
                                onSelectDestination(option.volumeId)
                            }
                            .padding(vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        RadioButton(selected = option.volumeId == selected, onClick = null, enabled = !moving)
                        Column(Modifier.padding(start = 8.dp)) {
                            Text(option.title, style = MaterialTheme.typography.bodyLarge)
                            Text(
                                stringResource(R.string.story_chapter_count, option.chapterCount),
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    }
                }
            }
        },
        confirmButton = {
            TextButton(onClick = onConfirm, enabled = !moving) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    if (moving) CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp)
                    Text(stringResource(R.string.confirm))
                }
            }
        },
        dismissButton = {
            TextButton(onClick = onDismissRequest) { Text(stringResource(R.string.cancel)) }
        },
    )
}
