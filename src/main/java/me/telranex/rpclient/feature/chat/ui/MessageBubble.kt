/*
 * Renders one chat message as a row: other roles get an avatar on the left and a
 * surfaceContainerHigh bubble, while user messages line up at the end on primaryContainer. The
 * bubble keeps no state of its own. The caller passes in which think blocks are open, whether this
 * message is being edited, and the draft text, and every interaction goes back out through emit as
 * a ChatUiIntent. Long press, draft edits, save and cancel, think block toggles and the copy, edit
 * and regenerate actions each send their own intent. CharacterAvatar keeps its decoded bitmap for
 * each avatar path.
 */
package me.telranex.rpclient.feature.chat.ui

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ContentCopy
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.ExpandLess
import androidx.compose.material.icons.rounded.ExpandMore
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import me.telranex.rpclient.R
import me.telranex.rpclient.feature.chat.model.ChatCharacterItem
import me.telranex.rpclient.feature.chat.model.ChatMessageUiModel
import me.telranex.rpclient.feature.chat.model.MessageRole
import me.telranex.rpclient.feature.chat.presentation.ChatUiIntent
import me.telranex.rpclient.ui.message.MarkdownText
import me.telranex.rpclient.ui.message.MessageContentPart

/**
 * One message: markdown text, collapsible think blocks, or the edit field; then copy, edit and,
 * on the latest reply, regenerate.
 */
@Composable
internal fun MessageBubble(
    message: ChatMessageUiModel,
    character: ChatCharacterItem,
    expandedThinkBlockIds: Set<String>,
    isEditing: Boolean,
    editingDraft: String,
    isLastAssistantMessage: Boolean,
    emit: (ChatUiIntent) -> Unit,
) {
    // Only MessageRole.User counts as the user here, and any other role is laid out as the
    // character's side; this one flag picks the alignment, the colours, the avatar and whether
    // regenerate can show.
    val user = message.role == MessageRole.User
    // For the user, Arrangement.End pushes the column to the far side; otherwise spacedBy(8.dp)
    // starts from the leading edge and puts an 8dp gap between the avatar and the column.
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = if (user) Arrangement.End else Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        if (!user) CharacterAvatar(character)
        // Bubbles are capped at 320dp wide. The column's own alignment keeps the header, the
        // bubble and the action row on the same side as the row.
        Column(Modifier.widthIn(max = 320.dp), horizontalAlignment = if (user) Alignment.End else Alignment.Start) {
            Text(
                "${message.authorName} · ${message.time}",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // The gesture detector is keyed on message.id, so it restarts when this slot shows a
            // different message, and the long press reports that id.
            Surface(
                Modifier.pointerInput(message.id) { detectTapGestures(onLongPress = { emit(ChatUiIntent.LongPressMessage(message.id)) }) },
                shape = RoundedCornerShape(16.dp),
                color = if (user) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceContainerHigh,
            ) {
                Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // While editing, the draft field replaces the rendered parts. Each keystroke
                    // only emits ChangeEditingMessageDraft, and the field shows whatever
                    // editingDraft the caller passes back.
                    if (isEditing) {
                        OutlinedTextField(editingDraft, { emit(ChatUiIntent.ChangeEditingMessageDraft(it)) }, Modifier.fillMaxWidth())
                        Row {
                            // Cancel and save only emit intents; the bubble leaves edit mode only
                            // once the caller passes isEditing as false.
                            TextButton(onClick = { emit(ChatUiIntent.CancelEditingMessage) }) { Text(stringResource(R.string.cancel)) }
                            TextButton(onClick = { emit(ChatUiIntent.SaveEditingMessage) }) { Text(stringResource(R.string.save)) }
                        }
                    } else {
                        // A reply that has not started yet.
                        if (message.contentParts.isEmpty()) Text("…")
                        // Parts render in order. Text parts go through markdown, and each think
                        // part is open only when its id is in expandedThinkBlockIds.
                        message.contentParts.forEach { part ->
                            when (part) {
                                is MessageContentPart.Text -> MarkdownText(part.content)
                                is MessageContentPart.Think -> ThinkBlock(part, part.id in expandedThinkBlockIds) {
                                    // The toggle only reports the part id; the block opens or
                                    // closes once the caller changes the set.
                                    emit(ChatUiIntent.ToggleThinkBlock(part.id))
                                }
                            }
                        }
                    }
                }
            }
            // The action row is hidden during an edit, so copy, edit and regenerate cannot start
            // from this bubble while its draft is open.
            if (!isEditing) {
                Row {
                    // Copies message.text as stored, not the rendered parts.
                    SmallAction(Icons.Rounded.ContentCopy, stringResource(R.string.copy)) { emit(ChatUiIntent.CopyText(message.text)) }
                    SmallAction(Icons.Rounded.Edit, stringResource(R.string.edit)) { emit(ChatUiIntent.StartEditMessage(message.id)) }
                    // Both must hold: the caller marks this as the latest assistant message and
                    // its role is not User.
                    if (isLastAssistantMessage && !user) {
                        SmallAction(Icons.Rounded.Refresh, stringResource(R.string.regenerate_latest_reply)) { emit(ChatUiIntent.Regenerate) }
                    }
                }
            }
        }
    }
}

/**
 * A 32dp touch target around a 16dp icon; the description is its only label.
 */
@Composable
private fun SmallAction(icon: ImageVector, description: String, onClick: () -> Unit) {
    IconButton(onClick = onClick, modifier = Modifier.size(32.dp)) {
        Icon(icon, contentDescription = description, modifier = Modifier.size(16.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/**
 * The whole block is one click target. Its header shows the thinking label and a chevron, and the
 * body shows only when the block is expanded.
 */
@Composable
private fun ThinkBlock(part: MessageContentPart.Think, expanded: Boolean, onToggle: () -> Unit) {
    Surface(onClick = onToggle, shape = RoundedCornerShape(10.dp), color = MaterialTheme.colorScheme.surfaceVariant) {
        Column(Modifier.padding(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // An unclosed block is still being written.
                Text(
                    stringResource(R.string.thinking) + if (part.isComplete) "" else "…",
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.labelMedium,
                )
                // The description names the action a tap will do: collapse when open, expand when
                // closed.
                Icon(
                    if (expanded) Icons.Rounded.ExpandLess else Icons.Rounded.ExpandMore,
                    contentDescription = stringResource(if (expanded) R.string.collapse else R.string.expand),
                    modifier = Modifier.size(18.dp),
                )
            }
            if (expanded) {
                Text(part.content, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}

/**
 * A 36dp circle filled with the character's accent colour, showing the avatar image or the
 * initials.
 */
@Composable
private fun CharacterAvatar(character: ChatCharacterItem) {
    // Keyed on avatarUrl, so the file is decoded once per path rather than on each recomposition,
    // and a new path decodes again.
    val bitmap = remember(character.avatarUrl) {
        // An empty path skips decoding. A null result from decodeFile also falls back to the
        // initials.
        character.avatarUrl.takeIf { it.isNotEmpty() }?.let { BitmapFactory.decodeFile(it)?.asImageBitmap() }
    }
    Surface(shape = CircleShape, color = character.accent, modifier = Modifier.size(36.dp)) {
        if (bitmap != null) {
            Image(bitmap, contentDescription = null, contentScale = ContentScale.Crop)
        } else {
            Box(contentAlignment = Alignment.Center) {
                // Initials are drawn in white on the accent fill.
                Text(character.initials, color = Color.White, style = MaterialTheme.typography.titleSmall)
            }
        }
    }
}
