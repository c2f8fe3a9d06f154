/*
 * Holds the editable copy of a session's settings while the settings sheet is open, carried inside
 * GroupChatDialogState.Settings. Besides the text and toggle fields, it keeps the lists the sheet
 * picks from: members, characters that can be added, and world books with the set of chosen entry
 * ids. lorebookQuery only narrows what is shown; selectedLorebookEntryIds is kept whole, so hidden
 * entries stay selected while a search is active.
 */
package me.telranex.rpclient.feature.groupchat.presentation

import me.telranex.rpclient.feature.groupchat.model.GroupChatAvailableCharacterItem
import me.telranex.rpclient.feature.groupchat.model.GroupChatLorebookGroupItem
import me.telranex.rpclient.feature.groupchat.model.GroupChatMemberItem
import me.telranex.rpclient.feature.groupchat.model.matching
import me.telranex.rpclient.libs.groupchat.model.GroupChatActivationStrategy
import me.telranex.rpclient.libs.groupchat.model.GroupChatCharacterCardMode

/**
 * The settings sheet's draft of the session columns and the summary text, stored by SaveSettings.
 * Member changes, summarizing and restoring are stored at once.
 */
data class GroupChatSettingsState(
    val title: String,
    val scenario: String,
    val systemPrompt: String,
    val newGroupChatPrompt: String,
    val groupNudgePrompt: String,
    val userNote: String,
    val includeMutedCards: Boolean,
    val characterCardMode: GroupChatCharacterCardMode,
    val activationStrategy: GroupChatActivationStrategy,
    val autoModeEnabled: Boolean,
    val allowSelfResponses: Boolean,
    val trimOtherSpeakers: Boolean,
    val autoSummaryPaused: Boolean,
    val summary: String,
    val members: List<GroupChatMemberItem>,
    val availableCharacters: List<GroupChatAvailableCharacterItem>,
    val lorebookGroups: List<GroupChatLorebookGroupItem>,
    val selectedLorebookEntryIds: Set<Long>,
    val lorebookQuery: String = "",
    val isSummarizing: Boolean = false,
) {
    /**
     * A computed getter, so matching runs again on every read and nothing is cached; a blank query
     * returns lorebookGroups as it is, and a book whose name matches keeps all of its entries.
     */
    val visibleLorebookGroups get() = lorebookGroups.matching(lorebookQuery)
}
