/*
 * Lists the user actions of the group chat creation screen, each handled in
 * GroupChatCreateViewModel.handleIntent: Init loads data, Back finishes, Create validates and
 * saves, and the rest edit the selection, queries, title, greeting choice or world-book entries.
 */
package me.telranex.rpclient.feature.groupchatcreate.presentation

import me.telranex.rpclient.feature.groupchatcreate.model.GroupChatGreetingMode

sealed class GroupChatCreateUiIntent {
    data object Init : GroupChatCreateUiIntent()
    data object Back : GroupChatCreateUiIntent()
    data object Create : GroupChatCreateUiIntent()
    data class ToggleCharacter(val characterId: Long) : GroupChatCreateUiIntent()
    data class ChangeCharacterQuery(val value: String) : GroupChatCreateUiIntent()
    data class ChangeTitle(val value: String) : GroupChatCreateUiIntent()
    data class SelectGreetingMode(val mode: GroupChatGreetingMode) : GroupChatCreateUiIntent()
    /**
     * Also resets the selected greeting index to 0.
     */
    data class SelectGreetingCharacter(val characterId: Long) : GroupChatCreateUiIntent()
    /**
     * An index into the selected character's greeting list.
     */
    data class SelectGreeting(val index: Int) : GroupChatCreateUiIntent()
    data class ChangeCustomGreeting(val value: String) : GroupChatCreateUiIntent()
    data class ChangeLorebookQuery(val value: String) : GroupChatCreateUiIntent()
    data class ToggleLorebook(val lorebookId: Long) : GroupChatCreateUiIntent()
    data class ToggleLorebookEntry(val entryId: Long) : GroupChatCreateUiIntent()
}
