/*
 * Names the one dialog or sheet the group chat screen shows at a time; None shows nothing, and the
 * other cases carry what their dialog needs.
 */
package me.telranex.rpclient.feature.groupchat.presentation

import me.telranex.rpclient.libs.prompt.PromptInspection

sealed class GroupChatDialogState {
    data object None : GroupChatDialogState()
    data class DeleteMessage(val messageId: Long) : GroupChatDialogState()
    data object DeleteSession : GroupChatDialogState()
    data class Settings(val settings: GroupChatSettingsState) : GroupChatDialogState()
    data class PromptInspector(val inspection: PromptInspection) : GroupChatDialogState()
}
