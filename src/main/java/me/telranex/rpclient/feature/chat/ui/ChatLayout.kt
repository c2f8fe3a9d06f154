/*
 * Renders the chat screen from a ChatUiState and turns taps, edits and menu picks into
 * ChatUiIntents passed to emit. It keeps only transient UI state of its own: the open menu, slider
 * positions, bottom following, the world-book search text and expanded books. Until the state is
 * Normal it shows a spinner. After that, a scaffold stacks the no-provider banner, the optional
 * parameters panel, the world-book panel and the message list above the input bar. The dialog for
 * the current dialog state is drawn after the scaffold. Slider values are reported only when a
 * drag ends. The message list follows new output only while the user stays at the bottom.
 */
package me.telranex.rpclient.feature.chat.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Send
import androidx.compose.material.icons.rounded.AutoStories
import androidx.compose.material.icons.rounded.ExpandLess
import androidx.compose.material.icons.rounded.ExpandMore
import androidx.compose.material.icons.rounded.Stop
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt
import me.telranex.rpclient.R
import me.telranex.rpclient.feature.chat.model.ChatGenerationParams
import me.telranex.rpclient.feature.chat.model.ChatGenerationState
import me.telranex.rpclient.feature.chat.presentation.ChatConversationState
import me.telranex.rpclient.feature.chat.presentation.ChatDialogState
import me.telranex.rpclient.feature.chat.presentation.ChatLorebookState
import me.telranex.rpclient.feature.chat.presentation.ChatUiIntent
import me.telranex.rpclient.feature.chat.presentation.ChatUiState
import me.telranex.rpclient.libs.core.ActivityPreview
import me.telranex.rpclient.ui.dialog.LoadingDialog
import me.telranex.rpclient.ui.dialog.PromptInspectorDialog
import me.telranex.rpclient.ui.widgets.RpPanel

/**
 * The chat screen: top bar, no-provider banner, parameters panel, session world books, the
 * messages (newest at the bottom) and the input bar with the actions menu.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChatLayout(state: ChatUiState, emit: (ChatUiIntent) -> Unit) {
    // Any state other than Normal, including None and Finished, shows only a centered spinner. The
    // early return keeps the rest of the function from reading a null state.
    val normal = state as? ChatUiState.Normal
    if (normal == null) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        return
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(normal.sessionSettings.title, maxLines = 1, overflow = TextOverflow.Ellipsis) },
                navigationIcon = { IconButton(onClick = { emit(ChatUiIntent.Back) }, content = ChatLayoutSingletons.backIcon) },
                actions = { IconButton(onClick = { emit(ChatUiIntent.ToggleGenerationParams) }, content = ChatLayoutSingletons.generationParamsIcon) },
            )
        },
        bottomBar = { ChatInputBar(normal.conversationState, emit) },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // A null generationParams means no usable provider. The banner then appears, and
            // tapping it emits OpenProviderSettings. The parameters panel, if open, shows only the
            // edit-character button.
            if (normal.generationParams == null) {
                Surface(
                    onClick = { emit(ChatUiIntent.OpenProviderSettings) },
                    color = MaterialTheme.colorScheme.errorContainer,
                    content = ChatLayoutSingletons.noProviderBanner,
                )
            }
            // The top-bar action toggles this flag through ToggleGenerationParams, and the panel
            // may receive null params.
            if (normal.showGenerationParams) ChatSettingsPanel(normal.generationParams, emit)
            SessionLorebookPanel(normal.lorebookState, emit)
            // weight(1f) gives the list whatever height the banner and panels leave.
            ChatMessageList(normal, emit, Modifier.weight(1f))
        }
    }
    // The when covers every dialog state. Only the exporting dialog's dismissal emits
    // CancelExport; the summarizing and inspector dialogs emit DismissDialog.
    when (val dialog = normal.dialogState) {
        ChatDialogState.None -> Unit
        ChatDialogState.Summarizing ->
            LoadingDialog(stringResource(R.string.summarize_now), stringResource(R.string.updating_summary)) { emit(ChatUiIntent.DismissDialog) }
        ChatDialogState.Exporting ->
            LoadingDialog(stringResource(R.string.export_chat), stringResource(R.string.exporting_chat)) { emit(ChatUiIntent.CancelExport) }
        is ChatDialogState.PromptInspector ->
            PromptInspectorDialog(dialog.inspection, { emit(ChatUiIntent.CopyText(it)) }, { emit(ChatUiIntent.DismissDialog) })
    }
}

@Preview
@Composable
private fun ChatLayoutPreview() {
    ActivityPreview(false, ChatLayoutSingletons.previewContent)
}

/**
 * Draws the messages in a reversed LazyColumn, so index 0 sits at the bottom. Because the list is
 * newest first, the newest message lands just above the bottom spacer. shouldFollowBottom is
 * shared by both collectors and the scroll effect, and it decides whether new or growing content
 * pulls the view back down.
 */
@Composable
private fun ChatMessageList(state: ChatUiState.Normal, emit: (ChatUiIntent) -> Unit, modifier: Modifier) {
    val messages = state.conversationState.messages
    val listState = rememberLazyListState()
    // It is held with plain remember, so following starts on again whenever this composable is
    // recreated.
    val shouldFollowBottom = remember { mutableStateOf(true) }
    // Index 0 is the bottom spacer and 1 the newest message; scrolling past them stops following.
    LaunchedEffect(listState) {
        // snapshotFlow emits only when the boolean flips, not on every scroll frame.
        snapshotFlow { listState.firstVisibleItemIndex > 1 }.collect(ChatNormalScrollCollector(shouldFollowBottom))
    }
    LaunchedEffect(listState) {
        // With reverseLayout, backward means toward index 0, the bottom. So this flag is false
        // exactly when the list rests at its bottom edge.
        snapshotFlow { listState.canScrollBackward }.collect(ChatNormalAutoFollowCollector(shouldFollowBottom))
    }
    // The effect is keyed on the count and the newest message's text. It reruns when a message is
    // added and on each streamed chunk that changes the newest text; for example, a reply growing
    // from 10 to 11 characters scrolls again while following is on.
    LaunchedEffect(messages.size, messages.firstOrNull()?.text) {
        // scrollToItem jumps to the bottom spacer without animation.
        if (shouldFollowBottom.value) listState.scrollToItem(0)
    }
    LazyColumn(
        modifier = modifier.fillMaxWidth(),
        state = listState,
        reverseLayout = true,
        contentPadding = PaddingValues(horizontal = 12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The spacer is index 0, so message index i in items below is list index i + 1, and the
        // newest message is list index 1.
        item(key = "bottom-spacer", content = ChatLayoutSingletons.bottomSpacer)
        // Keys come from each message's id through the lambda. LazyColumn keys must be unique, so
        // two messages with the same id would make it throw.
        items(messages.size, ChatNormalMessageKey({ _, message -> message.id }, messages), ChatNormalMessageRole(messages)) {
            // Builds the row content for this index and invokes it in the current item scope.
            ChatNormalMessageItem(messages, state, emit)(this, it)
        }
    }
}

/**
 * The bottom bar: an actions menu, the text field and a Send or Stop button, chosen by whether a
 * generation is streaming.
 */
@Composable
private fun ChatInputBar(conversation: ChatConversationState, emit: (ChatUiIntent) -> Unit) {
    // The menu's open state lives only here, not in the UI state, and is lost when the bar leaves
    // composition.
    var menuOpen by remember { mutableStateOf(false) }
    // This is non-null for any generation in progress, whether a reply or an impersonation.
    val streaming = conversation.generationState as? ChatGenerationState.Streaming
    // Closes the menu before emitting, so each menu pick both dismisses the menu and sends one
    // intent.
    fun action(intent: ChatUiIntent) {
        menuOpen = false
        emit(intent)
    }
    Surface(tonalElevation = 2.dp) {
        Row(
            Modifier.fillMaxWidth().navigationBarsPadding().imePadding().padding(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box {
                IconButton(onClick = { menuOpen = true }, content = ChatLayoutSingletons.actionsMenuIcon)
                DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                    DropdownMenuItem(text = ChatLayoutSingletons.regenerateText, onClick = { action(ChatUiIntent.Regenerate) }, leadingIcon = ChatLayoutSingletons.regenerateIcon)
                    DropdownMenuItem(text = ChatLayoutSingletons.continueText, onClick = { action(ChatUiIntent.Continue) }, leadingIcon = ChatLayoutSingletons.continueIcon)
                    DropdownMenuItem(text = ChatLayoutSingletons.impersonateText, onClick = { action(ChatUiIntent.Impersonate) }, leadingIcon = ChatLayoutSingletons.impersonateIcon)
                    DropdownMenuItem(text = ChatLayoutSingletons.summarizeText, onClick = { action(ChatUiIntent.SummarizeNow) }, leadingIcon = ChatLayoutSingletons.summarizeIcon)
                    DropdownMenuItem(text = { Text(stringResource(R.string.prompt_inspector_title)) }, onClick = { action(ChatUiIntent.OpenPromptInspector) })
                    DropdownMenuItem(text = { Text(stringResource(R.string.export_chat)) }, onClick = { action(ChatUiIntent.ExportChatClick) })
                }
            }
            // While a reply streams into a stored message (messageId not null), the field keeps
            // showing the user's draft.
            OutlinedTextField(
                // An impersonation streams into the input.
                value = if (streaming != null && streaming.messageId == null) streaming.content else conversation.inputDraft,
                onValueChange = { emit(ChatUiIntent.ChangeInputDraft(it)) },
                modifier = Modifier.weight(1f),
                placeholder = ChatLayoutSingletons.inputPlaceholder,
                maxLines = 5,
            )
            // Stop replaces Send during any streaming, impersonation included.
            if (streaming != null) {
                IconButton(onClick = { emit(ChatUiIntent.StopGeneration) }) { Icon(Icons.Rounded.Stop, stringResource(R.string.stop)) }
            } else {
                // Send is disabled for blank drafts, such as a draft of only spaces or newlines.
                IconButton(onClick = { emit(ChatUiIntent.Send) }, enabled = conversation.inputDraft.isNotBlank()) {
                    Icon(Icons.AutoMirrored.Rounded.Send, stringResource(R.string.send))
                }
            }
        }
    }
}

/** The Tune panel: the provider's sampling parameters (saved when a slider is let go) and the character. */
@Composable
private fun ChatSettingsPanel(params: ChatGenerationParams?, emit: (ChatUiIntent) -> Unit) {
    // The panel holds the sliders, when params exist, and the edit-character button in every case.
    RpPanel(Modifier.padding(horizontal = 12.dp, vertical = 8.dp)) {
        if (params != null) {
            // Each slider sends the whole parameter set, copied from the params this panel
            // received with one field replaced.
            fun change(value: ChatGenerationParams) = emit(ChatUiIntent.ChangeGenerationParams(value))
            ParameterSlider(stringResource(R.string.temperature), params.temperature, 0f..2f, { "%.2f".format(it) }) { change(params.copy(temperature = it)) }
            ParameterSlider(stringResource(R.string.top_p), params.topP, 0f..1f, { "%.2f".format(it) }) { change(params.copy(topP = it)) }
            // The slider works in floats and the value is rounded back. For example, a drag ending
            // at 2047.6 saves 2048 max tokens.
            ParameterSlider(stringResource(R.string.max_tokens), params.maxTokens.toFloat(), 16f..16384f, { "${it.roundToInt()}" }) {
                change(params.copy(maxTokens = it.roundToInt()))
            }
            // Context tokens range from 1024 to 262144 and are rounded the same way as max tokens.
            ParameterSlider(stringResource(R.string.model_context_tokens), params.contextTokens.toFloat(), 1024f..262144f, { "${it.roundToInt()}" }) {
                change(params.copy(contextTokens = it.roundToInt()))
            }
        }
        OutlinedButton(onClick = { emit(ChatUiIntent.EditCharacter) }, content = ChatLayoutSingletons.editCharacterButtonContent)
    }
}

@Composable
private fun ParameterSlider(
    label: String,
    value: Float,
    range: ClosedFloatingPointRange<Float>,
    format: (Float) -> String,
    onChange: (Float) -> Unit,
) {
    // Keyed on value, so the local position resets whenever a different value arrives from the
    // state. Between such changes it holds the drag position across recompositions.
    var current by remember(value) { mutableFloatStateOf(value) }
    Text("$label: ${format(current)}", style = MaterialTheme.typography.labelLarge)
    // onValueChange only moves the local position. onChange fires once when the drag or tap ends,
    // so a drag sends one intent rather than one per frame.
    Slider(value = current, onValueChange = { current = it }, valueRange = range, onValueChangeFinished = { onChange(current) })
}

@Composable
private fun SessionLorebookPanel(state: ChatLorebookState, emit: (ChatUiIntent) -> Unit) {
    // Tapping anywhere on the header row toggles the panel through ToggleLorebookPanel.
    Surface(onClick = { emit(ChatUiIntent.ToggleLorebookPanel) }, color = MaterialTheme.colorScheme.surfaceContainerLow) {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(Icons.Rounded.AutoStories, contentDescription = null)
            // Counts enabled entries across all books, not books themselves. For example, two
            // books with 3 and 1 enabled entries show 4.
            Text(
                "${stringResource(R.string.session_world_books)} (${state.groups.sumOf { group -> group.entries.count { it.enabled } }})",
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.titleSmall,
            )
            Icon(
                if (state.isExpanded) Icons.Rounded.ExpandLess else Icons.Rounded.ExpandMore,
                contentDescription = stringResource(if (state.isExpanded) R.string.collapse else R.string.expand),
            )
        }
    }
    // A collapsed panel stops here. The search query and expanded-book set below then leave
    // composition, so both reset on the next expansion.
    if (!state.isExpanded) return
    // rememberSaveable keeps the query across configuration changes while the panel stays
    // expanded.
    var query by rememberSaveable { mutableStateOf("") }
    // Which books are expanded is local UI state. Each group row receives the MutableState itself,
    // so a row can change it.
    val expandedLorebookIds = remember { mutableStateOf(emptySet<Long>()) }
    // A book whose name matches keeps every entry; otherwise only the entries that match stay.
    val groups = remember(state.groups, query) {
        // With the query "dragon", a book named "Dragons" keeps all of its entries. Another book
        // keeps only entries whose title or a primary key contains the query, and drops out if
        // none do. Secondary keys and content are not searched. A blank query returns the groups
        // unchanged.
        state.groups.mapNotNull { group ->
            if (query.isBlank() || group.bookName.contains(query, ignoreCase = true)) return@mapNotNull group
            group.copy(entries = group.entries.filter { entry ->
                entry.title.contains(query, ignoreCase = true) || entry.keys.any { it.contains(query, ignoreCase = true) }
            }).takeIf { it.entries.isNotEmpty() }
        }
    }
    OutlinedTextField(
        value = query,
        onValueChange = { query = it },
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp),
        placeholder = ChatLayoutSingletons.worldBookSearchPlaceholder,
        leadingIcon = ChatLayoutSingletons.worldBookSearchIcon,
        trailingIcon = if (query.isEmpty()) null else {
            { IconButton(onClick = { query = "" }, content = ChatLayoutSingletons.clearSearchIcon) }
        },
        singleLine = true,
    )
    // The empty-list message depends on whether a query is active, so a search with no results
    // reads differently from having no books.
    if (groups.isEmpty()) {
        Text(
            stringResource(if (query.isBlank()) R.string.no_world_books else R.string.no_world_book_search_results),
            modifier = Modifier.padding(16.dp),
            style = MaterialTheme.typography.bodyMedium,
        )
    }
    // The height is capped at 280dp, so a long book list scrolls inside the panel instead of
    // pushing the messages off screen.
    LazyColumn(Modifier.fillMaxWidth().heightIn(max = 280.dp)) {
        // Rows are keyed by lorebookId, which must be unique across the filtered groups.
        items(groups.size, LorebookGroupKey({ it.lorebookId }, groups), LorebookGroupContentType(NoLorebookGroupContentType, groups)) {
            // Each row is told whether a search is active and shares the expanded-book state.
            LorebookGroupItemContent(groups, query.isNotBlank(), emit, expandedLorebookIds)(this, it)
        }
    }
}
