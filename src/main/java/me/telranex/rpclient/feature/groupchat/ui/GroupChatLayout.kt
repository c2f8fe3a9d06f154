/*
 * Draws the group chat screen from a GroupChatUiState and turns every tap, edit and menu choice
 * into a GroupChatUiIntent passed to onIntent. The only state kept here is whether a menu is open
 * and whether the message list follows the bottom; everything else comes from the state and is
 * changed only through intents. In the Normal state, the settings sheet replaces the chat page,
 * and the other dialogs are drawn on top of it. The chat page stacks a top bar, an optional
 * provider banner, the message list, a generation status line and the input bar.
 */
package me.telranex.rpclient.feature.groupchat.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Send
import androidx.compose.material.icons.rounded.ExpandLess
import androidx.compose.material.icons.rounded.ExpandMore
import androidx.compose.material.icons.rounded.MoreVert
import androidx.compose.material.icons.rounded.RecordVoiceOver
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material.icons.rounded.Stop
import androidx.compose.material3.AssistChip
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import me.telranex.rpclient.R
import me.telranex.rpclient.feature.groupchat.model.GroupChatGenerationState
import me.telranex.rpclient.feature.groupchat.model.GroupChatMessageItem
import me.telranex.rpclient.feature.groupchat.presentation.GroupChatDialogState
import me.telranex.rpclient.feature.groupchat.presentation.GroupChatUiIntent
import me.telranex.rpclient.feature.groupchat.presentation.GroupChatUiState
import me.telranex.rpclient.libs.groupchat.model.GroupChatMessageSource
import me.telranex.rpclient.ui.dialog.AppDangerDialog
import me.telranex.rpclient.ui.dialog.PromptInspectorDialog
import me.telranex.rpclient.ui.message.MarkdownText
import me.telranex.rpclient.ui.message.MessageContentPart
import me.telranex.rpclient.ui.widgets.AppTopBar

@Composable
internal fun GroupChatLayout(uiState: GroupChatUiState, onIntent: (GroupChatUiIntent) -> Unit) {
    when (uiState) {
        GroupChatUiState.Loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        GroupChatUiState.NotFound -> Scaffold(topBar = { AppTopBar(stringResource(R.string.group_chat), { onIntent(GroupChatUiIntent.Back) }) }) {
            Text(stringResource(R.string.group_chat_not_found), Modifier.padding(it).padding(16.dp))
        }
        // Nothing is drawn for Finished, so the screen stays blank in this state.
        GroupChatUiState.Finished -> Unit
        is GroupChatUiState.Normal -> {
            // Settings is shown as a full page instead of the chat, while every other dialog state
            // keeps the chat page underneath.
            when (val dialog = uiState.dialogState) {
                is GroupChatDialogState.Settings -> GroupChatSettingsPage(dialog.settings, onIntent)
                else -> ChatPage(uiState, onIntent)
            }
            // Called for every Normal state; for None and Settings it draws nothing, because its
            // when falls through to else.
            Dialogs(uiState.dialogState, onIntent)
        }
    }
}

@Composable
private fun ChatPage(state: GroupChatUiState.Normal, onIntent: (GroupChatUiIntent) -> Unit) {
    // A single flag for the input bar: while a reply is generating, Stop replaces Send and the
    // speaker picker is disabled.
    val generating = state.generationState is GroupChatGenerationState.Generating
    Scaffold(
        topBar = {
            AppTopBar(state.title, { onIntent(GroupChatUiIntent.Back) }) {
                IconButton(onClick = { onIntent(GroupChatUiIntent.OpenSettings) }) {
                    Icon(Icons.Rounded.Settings, contentDescription = stringResource(R.string.group_chat_settings))
                }
                // None of these entries is null, so all three always appear in the overflow menu.
                Menu(
                    stringResource(R.string.more),
                    R.string.continue_latest_reply to GroupChatUiIntent.ContinueLast,
                    R.string.prompt_inspector_title to GroupChatUiIntent.OpenPromptInspector,
                    R.string.group_chat_delete_title to GroupChatUiIntent.DeleteSessionClick,
                    onIntent = onIntent,
                )
            }
        },
        bottomBar = { InputBar(state, generating, onIntent) },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // The banner appears only when hasProvider is false, and tapping it asks to open
            // provider settings.
            if (!state.hasProvider) {
                TextButton(onClick = { onIntent(GroupChatUiIntent.OpenProviderSettings) }, Modifier.fillMaxWidth()) {
                    Text(stringResource(R.string.no_model_provider_banner))
                }
            }
            // weight(1f) gives the list all the height the banner and status line leave free, so
            // the status line stays pinned above the input bar.
            MessageList(state, Modifier.weight(1f), onIntent)
            // Generating shows the speaker name and current and total as format arguments, for
            // example speaker 2 of 3 in a round. Failed shows the error text in the error colour.
            // Idle adds nothing.
            when (val generation = state.generationState) {
                is GroupChatGenerationState.Generating -> AssistChip(
                    onClick = {}, modifier = Modifier.padding(horizontal = 16.dp),
                    label = { Text(stringResource(R.string.group_chat_speaker_replying, generation.speakerName, generation.current, generation.total)) },
                    leadingIcon = { CircularProgressIndicator(Modifier.size(14.dp), strokeWidth = 2.dp) },
                )
                is GroupChatGenerationState.Failed -> Text(
                    generation.message, Modifier.padding(horizontal = 16.dp), color = MaterialTheme.colorScheme.error,
                )
                GroupChatGenerationState.Idle -> Unit
            }
        }
    }
}

@Composable
private fun MessageList(state: GroupChatUiState.Normal, modifier: Modifier, onIntent: (GroupChatUiIntent) -> Unit) {
    // The list state and followBottom live only while this composable is in the composition, and
    // followBottom starts true, so a newly opened chat follows new messages.
    val listState = rememberLazyListState()
    val followBottom = remember { mutableStateOf(true) }
    // Scrolling back stops following new text; reaching the bottom again resumes it.
    LaunchedEffect(listState) { snapshotFlow { listState.lastScrolledBackward }.collect(FollowBottomCollector(followBottom)) }
    // The second collector watches whether the list can still scroll forward, which is the signal
    // for getting back to the bottom.
    LaunchedEffect(listState) { snapshotFlow { listState.canScrollForward }.collect(ReturnToBottomCollector(followBottom)) }
    // last serves both as a key of the scroll effect and to decide which bubble may offer
    // regenerate.
    val last = state.messages.lastOrNull()
    // Keyed on the count and on the text of the last message, so a streaming reply that grows
    // without adding a message still triggers a scroll on every change of its content.
    LaunchedEffect(state.messages.size, last?.content) {
        // The very large offset asks for the furthest position inside the last item, so the end of
        // a long reply that is still growing stays in view rather than its top.
        if (followBottom.value && state.messages.isNotEmpty()) listState.scrollToItem(state.messages.lastIndex, Int.MAX_VALUE)
    }
    LazyColumn(modifier.fillMaxWidth(), listState, PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // A placeholder row when there are no messages; items then adds nothing.
        if (state.messages.isEmpty()) item { Text(stringResource(R.string.no_messages_yet), color = MaterialTheme.colorScheme.onSurfaceVariant) }
        // Keys by id so rows keep their state when messages are added or removed. Regenerate is
        // offered only on the message equal to the last one, and only when a character wrote it
        // and streaming has finished.
        items(state.messages, key = { it.id }) { message ->
            MessageBubble(
                message, state, onIntent,
                canRegenerate = message == last && message.source == GroupChatMessageSource.Character && !message.isStreaming,
            )
        }
    }
}

@Composable
private fun MessageBubble(message: GroupChatMessageItem, state: GroupChatUiState.Normal, onIntent: (GroupChatUiIntent) -> Unit, canRegenerate: Boolean) {
    // User messages are aligned to the end and use primaryContainer; all others are aligned to the
    // start and use surfaceContainerHigh.
    val user = message.source == GroupChatMessageSource.User
    // System messages show a fixed translated label in place of their speaker name.
    val name = if (message.source == GroupChatMessageSource.System) stringResource(R.string.system_speaker) else message.speakerName
    Column(Modifier.fillMaxWidth(), horizontalAlignment = if (user) Alignment.End else Alignment.Start) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("$name · ${message.time}", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            // No actions while the message is streaming. The regenerate entry becomes null unless
            // canRegenerate, and Menu leaves null entries out.
            if (!message.isStreaming) Menu(
                stringResource(R.string.group_chat_message_actions),
                R.string.copy to GroupChatUiIntent.CopyMessage(message.id),
                R.string.edit to GroupChatUiIntent.StartEditMessage(message.id),
                (R.string.regenerate to GroupChatUiIntent.RegenerateMessage(message.id)).takeIf { canRegenerate },
                R.string.delete to GroupChatUiIntent.DeleteMessageClick(message.id),
                onIntent = onIntent,
            )
        }
        Surface(
            Modifier.widthIn(max = 340.dp), shape = RoundedCornerShape(16.dp),
            color = if (user) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceContainerHigh,
        ) {
            Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Only the message whose id matches editingMessageId shows the editor. Its text
                // comes from state.editingDraft, and each keystroke goes out as an intent.
                if (state.editingMessageId == message.id) {
                    OutlinedTextField(state.editingDraft, { onIntent(GroupChatUiIntent.ChangeEditingMessageDraft(it)) }, Modifier.fillMaxWidth())
                    Row {
                        TextButton(onClick = { onIntent(GroupChatUiIntent.CancelEditingMessage) }) { Text(stringResource(R.string.cancel)) }
                        TextButton(onClick = { onIntent(GroupChatUiIntent.SaveEditingMessage) }) { Text(stringResource(R.string.save)) }
                    }
                } else {
                    // A reply that has not started yet.
                    if (message.parts.isEmpty()) Text("…")
                    // Parts are drawn in order. A think block is expanded when its id is in
                    // expandedThinkBlockIds, and tapping it sends a toggle for that id.
                    message.parts.forEach { part ->
                        when (part) {
                            is MessageContentPart.Text -> MarkdownText(part.content)
                            is MessageContentPart.Think -> ThinkBlock(part, part.id in state.expandedThinkBlockIds) {
                                onIntent(GroupChatUiIntent.ToggleThinkBlock(part.id))
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun ThinkBlock(part: MessageContentPart.Think, expanded: Boolean, onToggle: () -> Unit) {
    // The whole surface is the click target, so tapping anywhere on the block toggles it.
    Surface(onClick = onToggle, shape = RoundedCornerShape(10.dp), color = MaterialTheme.colorScheme.surfaceVariant) {
        Column(Modifier.padding(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // An unclosed block is still being written.
                Text(stringResource(R.string.thinking) + if (part.isComplete) "" else "…", Modifier.weight(1f), style = MaterialTheme.typography.labelMedium)
                Icon(
                    if (expanded) Icons.Rounded.ExpandLess else Icons.Rounded.ExpandMore,
                    contentDescription = stringResource(if (expanded) R.string.collapse else R.string.expand),
                )
            }
            // The thinking text is composed only while the block is expanded.
            if (expanded) Text(part.content, style = MaterialTheme.typography.bodySmall)
        }
    }
}

@Composable
private fun InputBar(state: GroupChatUiState.Normal, generating: Boolean, onIntent: (GroupChatUiIntent) -> Unit) {
    // Whether the speaker picker is open is local UI state and is not part of GroupChatUiState.
    var speakerMenu by remember { mutableStateOf(false) }
    Row(Modifier.fillMaxWidth().navigationBarsPadding().imePadding().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
        Box {
            // Disabled during generation, so a speaker cannot be picked mid-reply.
            IconButton(onClick = { speakerMenu = true }, enabled = !generating) {
                Icon(Icons.Rounded.RecordVoiceOver, contentDescription = stringResource(R.string.group_chat_select_speaker))
            }
            DropdownMenu(speakerMenu, { speakerMenu = false }) {
                // Muted members are left out, and the others appear in the order of state.members,
                // which is their turn order.
                state.members.filter { !it.muted }.forEach { member ->
                    DropdownMenuItem(text = { Text(member.name) }, onClick = {
                        speakerMenu = false
                        onIntent(GroupChatUiIntent.SelectSpeaker(member.id))
                    })
                }
            }
        }
        // Takes the width left between the speaker button and the send or stop button, and grows
        // to at most five lines.
        OutlinedTextField(
            state.inputDraft, { onIntent(GroupChatUiIntent.ChangeInputDraft(it)) }, Modifier.weight(1f), maxLines = 5,
            placeholder = { Text(stringResource(R.string.group_chat_message_hint)) },
        )
        // While generating, Stop replaces Send. Send is disabled when the draft is empty or only
        // whitespace.
        if (generating) {
            IconButton(onClick = { onIntent(GroupChatUiIntent.StopGeneration) }) { Icon(Icons.Rounded.Stop, stringResource(R.string.stop)) }
        } else {
            IconButton(onClick = { onIntent(GroupChatUiIntent.SendMessage) }, enabled = state.inputDraft.isNotBlank()) {
                Icon(Icons.AutoMirrored.Rounded.Send, stringResource(R.string.send))
            }
        }
    }
}

/** An overflow button whose menu sends the intent of the picked entry; null entries are left out. */
@Composable
private fun Menu(description: String, vararg entries: Pair<Int, GroupChatUiIntent>?, onIntent: (GroupChatUiIntent) -> Unit) {
    // Each Menu instance keeps its own open flag, so every message bubble's menu opens
    // independently.
    var expanded by remember { mutableStateOf(false) }
    Box {
        IconButton(onClick = { expanded = true }) { Icon(Icons.Rounded.MoreVert, contentDescription = description) }
        DropdownMenu(expanded, { expanded = false }) {
            // The menu closes before the picked intent is sent.
            entries.filterNotNull().forEach { (label, intent) ->
                DropdownMenuItem(text = { Text(stringResource(label)) }, onClick = {
                    expanded = false
                    onIntent(intent)
                })
            }
        }
    }
}

@Composable
private fun Dialogs(dialog: GroupChatDialogState, onIntent: (GroupChatUiIntent) -> Unit) {
    // One dismiss action shared by all dialogs, sending DismissDialog.
    val dismiss = { onIntent(GroupChatUiIntent.DismissDialog) }
    // The delete-message confirmation sends an intent without a message id; the id is held only in
    // DeleteMessage.messageId.
    when (dialog) {
        is GroupChatDialogState.DeleteMessage -> AppDangerDialog(
            dismiss, stringResource(R.string.delete_message_title), stringResource(R.string.delete_message_confirm),
            stringResource(R.string.delete), { onIntent(GroupChatUiIntent.ConfirmDeleteMessage) }, stringResource(R.string.cancel),
        )
        GroupChatDialogState.DeleteSession -> AppDangerDialog(
            dismiss, stringResource(R.string.group_chat_delete_title), stringResource(R.string.group_chat_delete_message),
            stringResource(R.string.delete), { onIntent(GroupChatUiIntent.ConfirmDeleteSession) }, stringResource(R.string.cancel),
        )
        is GroupChatDialogState.PromptInspector -> PromptInspectorDialog(dialog.inspection, { onIntent(GroupChatUiIntent.CopyPromptItem(it)) }, dismiss)
        else -> Unit
    }
}
