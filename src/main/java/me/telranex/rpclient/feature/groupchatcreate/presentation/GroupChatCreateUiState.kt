/*
 * Holds the group chat creation screen state: Normal carries the full and filtered character
 * lists, greeting choices, load phase, title, search texts and the chosen lorebook entry ids,
 * while Finished marks the screen as done.
 */
package me.telranex.rpclient.feature.groupchatcreate.presentation

import me.telranex.rpclient.feature.groupchat.model.GroupChatLorebookGroupItem
import me.telranex.rpclient.feature.groupchat.model.matching
import me.telranex.rpclient.feature.groupchatcreate.model.GroupChatCreateCharacterItem
import me.telranex.rpclient.feature.groupchatcreate.model.GroupChatCreateGreetingState

sealed class GroupChatCreateUiState {
    data class Normal(
        val characters: List<GroupChatCreateCharacterItem>,
        val visibleCharacters: List<GroupChatCreateCharacterItem>,
        val greetingState: GroupChatCreateGreetingState,
        val loadState: GroupChatCreateLoadState = GroupChatCreateLoadState.None,
        val title: String = "",
        val characterQuery: String = "",
        val lorebookGroups: List<GroupChatLorebookGroupItem> = emptyList(),
        val lorebookQuery: String = "",
        val selectedLorebookEntryIds: Set<Long> = emptySet(),
    ) : GroupChatCreateUiState() {
        /**
         * This is a getter, so it is recomputed on each read and stays in step after a copy
         * changes lorebookGroups or lorebookQuery.
         */
        val visibleLorebookGroups get() = lorebookGroups.matching(lorebookQuery)
    }

    data object Finished : GroupChatCreateUiState()
}
