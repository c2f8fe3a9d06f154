/*
 * Helpers on the Normal main state: one merges a refresh on resume, and one decides whether a
 * dialog may open.
 */
@file:JvmName("MainUiStateKt")

package me.telranex.rpclient.feature.main.presentation

internal fun MainUiState.Normal.mergeResumeRefresh(
    homeState: MainHomeState,
    settingsState: MainSettingsState
): MainUiState.Normal {
    val mergedHomeState = homeState.preserveCollapsedGroupsFrom(this.homeState)
    val preservedChatDataManagementState = this.settingsState.chatDataManagementState
    // The page and dialog stay as they are. The fresh home state goes through
    // preserveCollapsedGroupsFrom with the current one. From settings, only the summary tab and
    // the chat data management state are kept over the refreshed argument.
    return this.copy(
        homeState = mergedHomeState,
        settingsState = settingsState.copy(
            summaryState = settingsState.summaryState.copy(
                selectedTab = this.settingsState.summaryState.selectedTab
            ),
            chatDataManagementState = preservedChatDataManagementState
        )
    )
}

internal fun MainUiState.Normal.canOpenDialog(): Boolean {
    // True only when no dialog is showing and chat data management is Idle.
    return dialogState == MainDialogState.None &&
        settingsState.chatDataManagementState == MainChatDataManagementState.Idle
}
