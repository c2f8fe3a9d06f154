/*
 * Renders the group chat settings screen as one LazyColumn driven by a GroupChatSettingsState
 * snapshot; every edit goes upward as a GroupChatUiIntent and none is applied here. One remembered
 * GroupMemberDragDropState is shared by all member rows: each row reports its bounds, drag start,
 * deltas and end to it and reads its visual offset from it, and the state is built with callbacks
 * that send ReorderMember and CommitMemberOrder. Texts, switches and radio options reuse the
 * private Field and SwitchRow helpers and ChoiceRow from the picker file, and the world-book
 * section is appended with lorebookItems. The top bar sends CloseSettings and SaveSettings.
 */
package me.telranex.rpclient.feature.groupchat.ui

import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.VolumeOff
import androidx.compose.material.icons.automirrored.rounded.VolumeUp
import androidx.compose.material.icons.rounded.ArrowDownward
import androidx.compose.material.icons.rounded.ArrowUpward
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.DragHandle
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import me.telranex.rpclient.R
import me.telranex.rpclient.feature.groupchat.model.GroupChatMemberItem
import me.telranex.rpclient.feature.groupchat.presentation.GroupChatSettingsState
import me.telranex.rpclient.feature.groupchat.presentation.GroupChatUiIntent
import me.telranex.rpclient.libs.groupchat.model.GroupChatActivationStrategy
import me.telranex.rpclient.libs.groupchat.model.GroupChatCharacterCardMode
import me.telranex.rpclient.ui.widgets.AppTopBar
import me.telranex.rpclient.ui.widgets.RpSectionHeader

/** The settings sheet: session texts, cast, turn order, cards, prompt overrides, summary and world books. */
@Composable
internal fun GroupChatSettingsPage(settings: GroupChatSettingsState, onIntent: (GroupChatUiIntent) -> Unit) {
    // Remembered without keys, so the drag state and its two callbacks are built once and keep the
    // onIntent passed on the first composition.
    val dragState = remember {
        GroupMemberDragDropState(
            mOnMove = { from, to -> onIntent(GroupChatUiIntent.ReorderMember(from, to)) },
            mOnDragEnd = { onIntent(GroupChatUiIntent.CommitMemberOrder) },
        )
    }
    // Runs during every recomposition, not inside an effect, handing the drag state the ids of the
    // members currently in settings.
    dragState.retainCharacters(settings.members.map { it.id }.toSet())
    Scaffold(
        topBar = {
            AppTopBar(stringResource(R.string.group_chat_settings), { onIntent(GroupChatUiIntent.CloseSettings) }) {
                // Saving is a separate intent; the edit intents below only change the settings
                // state.
                TextButton(onClick = { onIntent(GroupChatUiIntent.SaveSettings) }) { Text(stringResource(R.string.save)) }
            }
        },
    ) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The basic text fields and the members header share one item, so they scroll as a
            // block ahead of the keyed member rows.
            item {
                RpSectionHeader(stringResource(R.string.group_chat_basic_settings))
                Field(settings.title, R.string.group_chat_title_label) { onIntent(GroupChatUiIntent.ChangeTitle(it)) }
                Field(settings.scenario, R.string.group_chat_scenario) { onIntent(GroupChatUiIntent.ChangeScenario(it)) }
                Field(settings.userNote, R.string.group_chat_author_note) { onIntent(GroupChatUiIntent.ChangeUserNote(it)) }
                RpSectionHeader(stringResource(R.string.group_chat_members))
            }
            // Keyed by member id, so each row's remembered top and its pointerInput block stay
            // with the same member when the order changes mid-drag.
            items(settings.members, key = { "member-${it.id}" }) { member ->
                MemberRow(member, settings.members, dragState, onIntent)
            }
            item {
                Text(stringResource(R.string.group_chat_add_member), style = MaterialTheme.typography.labelLarge)
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Characters already in the cast are left out, so each chip adds a new member;
                    // a chip drops out once the state marks its character alreadyMember.
                    settings.availableCharacters.filter { !it.alreadyMember }.forEach { character ->
                        AssistChip(onClick = { onIntent(GroupChatUiIntent.AddMember(character.id)) }, label = { Text(character.name) })
                    }
                }
                RpSectionHeader(stringResource(R.string.group_chat_turn_strategy))
                // Each Triple pairs a strategy with its title and description resources; the
                // option whose strategy equals settings.activationStrategy is shown selected.
                listOf(
                    Triple(GroupChatActivationStrategy.Natural, R.string.group_chat_strategy_natural, R.string.group_chat_strategy_natural_desc),
                    Triple(GroupChatActivationStrategy.List, R.string.group_chat_strategy_list, R.string.group_chat_strategy_list_desc),
                    Triple(GroupChatActivationStrategy.Pooled, R.string.group_chat_strategy_pooled, R.string.group_chat_strategy_pooled_desc),
                    Triple(GroupChatActivationStrategy.Manual, R.string.group_chat_strategy_manual, R.string.group_chat_strategy_manual_desc),
                ).forEach { (strategy, title, desc) ->
                    ChoiceRow(settings.activationStrategy == strategy, stringResource(title), stringResource(desc)) {
                        // Selecting sends the strategy; the radio marks only follow once the state
                        // comes back changed.
                        onIntent(GroupChatUiIntent.SelectActivationStrategy(strategy))
                    }
                }
                // Switch callbacks get the new checked value, which each Toggle intent carries as
                // is.
                SwitchRow(settings.autoModeEnabled, R.string.group_chat_auto_mode) { onIntent(GroupChatUiIntent.ToggleAutoMode(it)) }
                // The only switch in the turn section with a description line under its title.
                SwitchRow(settings.allowSelfResponses, R.string.group_chat_allow_consecutive, R.string.group_chat_allow_consecutive_desc) {
                    onIntent(GroupChatUiIntent.ToggleAllowSelfResponses(it))
                }
                SwitchRow(settings.trimOtherSpeakers, R.string.group_chat_trim_other_speakers) { onIntent(GroupChatUiIntent.ToggleTrimOtherSpeakers(it)) }
                RpSectionHeader(stringResource(R.string.group_chat_character_cards))
                // Card mode has two options and no descriptions, so null is passed and ChoiceRow
                // draws only the title.
                ChoiceRow(settings.characterCardMode == GroupChatCharacterCardMode.Swap, stringResource(R.string.group_chat_card_mode_swap), null) {
                    onIntent(GroupChatUiIntent.SelectCharacterCardMode(GroupChatCharacterCardMode.Swap))
                }
                ChoiceRow(settings.characterCardMode == GroupChatCharacterCardMode.Join, stringResource(R.string.group_chat_card_mode_join), null) {
                    onIntent(GroupChatUiIntent.SelectCharacterCardMode(GroupChatCharacterCardMode.Join))
                }
                SwitchRow(settings.includeMutedCards, R.string.group_chat_include_muted_cards) { onIntent(GroupChatUiIntent.ToggleIncludeMutedCards(it)) }
                // The three prompt fields below are per-session overrides, each sent through its
                // own Change intent.
                RpSectionHeader(stringResource(R.string.group_chat_prompt_overrides))
                Text(stringResource(R.string.group_chat_prompt_overrides_desc), style = MaterialTheme.typography.bodySmall)
                Field(settings.systemPrompt, R.string.prompt_main_title) { onIntent(GroupChatUiIntent.ChangeSystemPrompt(it)) }
                Field(settings.newGroupChatPrompt, R.string.prompt_new_group_chat_title) { onIntent(GroupChatUiIntent.ChangeNewGroupChatPrompt(it)) }
                Field(settings.groupNudgePrompt, R.string.prompt_group_nudge_title) { onIntent(GroupChatUiIntent.ChangeGroupNudgePrompt(it)) }
                RpSectionHeader(stringResource(R.string.summary_memory))
                Field(settings.summary, R.string.current_summary) { onIntent(GroupChatUiIntent.ChangeSummary(it)) }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Both summary buttons are disabled while isSummarizing, and this one's label
                    // switches to the generating text then.
                    OutlinedButton(onClick = { onIntent(GroupChatUiIntent.SummarizeNow) }, enabled = !settings.isSummarizing) {
                        Text(stringResource(if (settings.isSummarizing) R.string.generating else R.string.summarize_now))
                    }
                    OutlinedButton(onClick = { onIntent(GroupChatUiIntent.RestorePreviousSummary) }, enabled = !settings.isSummarizing) {
                        Text(stringResource(R.string.restore_previous_summary))
                    }
                }
                // Pausing is stored as its own flag, apart from the manual summarize button above.
                SwitchRow(settings.autoSummaryPaused, R.string.pause_auto_summary, R.string.pause_auto_summary_desc) {
                    onIntent(GroupChatUiIntent.ToggleAutoSummaryPaused(it))
                }
            }
            // lorebookItems extends LazyListScope, so it is called straight in the LazyColumn
            // block after the last item and adds its own header, search field and book rows.
            lorebookItems(
                settings.lorebookGroups, settings.visibleLorebookGroups, settings.selectedLorebookEntryIds, settings.lorebookQuery,
                onQuery = { onIntent(GroupChatUiIntent.ChangeLorebookQuery(it)) },
                onToggleBook = { onIntent(GroupChatUiIntent.ToggleLorebook(it)) },
                onToggleEntry = { onIntent(GroupChatUiIntent.ToggleLorebookEntry(it)) },
            )
        }
    }
}

/**
 * One member; a long press on the row drags it. The drag deltas are taken in the row's own layout
 * position, so each move the list makes under the finger is added back.
 */
@Composable
private fun MemberRow(member: GroupChatMemberItem, members: List<GroupChatMemberItem>, dragState: GroupMemberDragDropState, onIntent: (GroupChatUiIntent) -> Unit) {
    // The row's position in the current list; if the member is not found this is -1, which
    // disables the up button but leaves the down button enabled.
    val index = members.indexOf(member)
    // The row's latest y in root coordinates, updated on every placement; the gesture compares it
    // across drag events to see when the list has moved the row.
    var top by remember { mutableFloatStateOf(0f) }
    Row(
        Modifier.fillMaxWidth()
            .onGloballyPositioned {
                top = it.positionInRoot().y
                // Each placement hands the drag state this member's top and height.
                dragState.updateBounds(member.id, top, it.size.height.toFloat())
            }
            .pointerInput(member.id) {
                // Holds the value of top seen at the previous drag event, local to this gesture
                // block.
                var lastTop = 0f
                detectDragGesturesAfterLongPress(
                    onDragStart = {
                        lastTop = top
                        dragState.onDragStart(member.id)
                    },
                    onDragEnd = GroupMemberDragEndAction(dragState),
                    onDragCancel = GroupMemberDragCancelAction(dragState),
                ) { change, amount ->
                    change.consume()
                    // Example: the finger moves 10 px down while a reorder moved the row from top
                    // 200 to top 160, so the delta passed is 10 + 160 - 200 = -30.
                    dragState.onDrag(member.id, amount.y + top - lastTop)
                    // Moves the baseline so each layout shift is counted once, not again on later
                    // events.
                    lastTop = top
                }
            }
            .graphicsLayer { translationY = dragState.dragOffset(member.id) },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The handle is only an icon; the long press can start anywhere on the row.
        Icon(Icons.Rounded.DragHandle, contentDescription = null)
        Column(Modifier.weight(1f).padding(horizontal = 8.dp)) {
            Text(member.name, style = MaterialTheme.typography.titleSmall)
            if (member.muted) Text(stringResource(R.string.mute), style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.error)
        }
        // Sends a step of -1; disabled on the first row, as the down button is on the last.
        IconButton(onClick = { onIntent(GroupChatUiIntent.MoveMember(member.id, -1)) }, enabled = index > 0) {
            Icon(Icons.Rounded.ArrowUpward, stringResource(R.string.move_up))
        }
        IconButton(onClick = { onIntent(GroupChatUiIntent.MoveMember(member.id, 1)) }, enabled = index < members.lastIndex) {
            Icon(Icons.Rounded.ArrowDownward, stringResource(R.string.move_down))
        }
        IconButton(onClick = { onIntent(GroupChatUiIntent.ToggleMemberMuted(member.id)) }) {
            // While muted the row shows the off icon with the unmute label, and otherwise the on
            // icon with the mute label.
            Icon(if (member.muted) Icons.AutoMirrored.Rounded.VolumeOff else Icons.AutoMirrored.Rounded.VolumeUp, stringResource(if (member.muted) R.string.unmute else R.string.mute))
        }
        // Removal is sent immediately by id, with no confirmation step here.
        IconButton(onClick = { onIntent(GroupChatUiIntent.RemoveMember(member.id)) }) {
            Icon(Icons.Rounded.Close, stringResource(R.string.delete))
        }
    }
}

@Composable
private fun Field(value: String, label: Int, onChange: (String) -> Unit) {
    // Limited to six visible lines, so long prompt and summary texts scroll inside the field.
    OutlinedTextField(value, onChange, Modifier.fillMaxWidth(), label = { Text(stringResource(label)) }, maxLines = 6)
}

@Composable
private fun SwitchRow(checked: Boolean, title: Int, description: Int? = null, onChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(stringResource(title))
            description?.let { Text(stringResource(it), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant) }
        }
        Switch(checked, onChange)
    }
}
