package me.telranex.rpclient.feature.main.presentation

import android.net.Uri
import me.telranex.rpclient.feature.main.model.MainHomeItemSelection

sealed class MainUiIntent {
    data object Init : MainUiIntent()
    /** Reloads both pages when the screen comes back, keeping what [mergeResumeRefresh] keeps. */
    data object Resume : MainUiIntent()
    data class SelectPage(val page: MainPage) : MainUiIntent()

    data class OpenItem(val item: MainHomeItemSelection) : MainUiIntent()
    data class OpenEntry(val entry: MainEntry) : MainUiIntent()
    data class ToggleSessionGroup(val characterId: String) : MainUiIntent()
    data class RenameItemClick(val item: MainHomeItemSelection, val currentTitle: String) : MainUiIntent()
    data class ConfirmRename(val newTitle: String) : MainUiIntent()
    data class DeleteItemsClick(val targets: Set<MainHomeItemSelection>) : MainUiIntent()
    data object ConfirmDelete : MainUiIntent()
    data object DismissDialog : MainUiIntent()

    data class ChangeUserName(val value: String) : MainUiIntent()
    data object EditPersonaClick : MainUiIntent()
    data class ChangeUserDescription(val value: String) : MainUiIntent()
    data object ChooseUserAvatar : MainUiIntent()
    data class UserAvatarPicked(val uri: Uri) : MainUiIntent()
    data object ClearUserAvatar : MainUiIntent()
    data class SelectProvider(val providerId: Long) : MainUiIntent()
    data class ChangeParameters(val parameters: MainGenerationParametersState) : MainUiIntent()
    data class ChangePromptBehavior(val state: MainPromptBehaviorState) : MainUiIntent()
    data class ChangeWorldInfoBudget(val state: MainWorldInfoBudgetState) : MainUiIntent()
    /** Also carries the selected tab, which is kept on screen only. */
    data class ChangeSummary(val state: MainSummarySettingsState) : MainUiIntent()
    data class ChangeDebug(val state: MainDebugSettingsState) : MainUiIntent()

    data object ImportChatClick : MainUiIntent()
    data class ChatFileSelected(val uri: Uri) : MainUiIntent()
    data class SelectImportCharacter(val characterId: Long) : MainUiIntent()
    data object CancelChatImport : MainUiIntent()
}

/**
 * The places the main screen leads to: the new button, the resource card and the settings rows.
 */
enum class MainEntry {
    NewChat,
    NewGroupChat,
    NewStory,
    Characters,
    WorldBooks,
    Providers,
    RegexScripts,
    RequestLogs,
    About
}
