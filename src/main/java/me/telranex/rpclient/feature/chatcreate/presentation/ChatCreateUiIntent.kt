/*
 * Closed set of user actions for chat creation; actions without arguments are singleton data
 * objects, and the rest are data classes that compare equal when their fields match.
 */
package me.telranex.rpclient.feature.chatcreate.presentation

sealed class ChatCreateUiIntent {
    data object Init : ChatCreateUiIntent()

    data object Back : ChatCreateUiIntent()

    data object CreateChat : ChatCreateUiIntent()

    data class SelectCharacter(
        val characterId: Long,
    ) : ChatCreateUiIntent()

    /**
     * Picks by list position, not by an id as the other selections do.
     */
    data class SelectFirstMessage(
        val index: Int,
    ) : ChatCreateUiIntent()

    data class ChangeTitle(
        val value: String,
    ) : ChatCreateUiIntent()

    data class ChangeUserNote(
        val value: String,
    ) : ChatCreateUiIntent()

    data class ChangeLorebookQuery(
        val value: String,
    ) : ChatCreateUiIntent()

    /**
     * Toggling works at two levels: a whole lorebook by its id here, or a single entry by entryId
     * below.
     */
    data class ToggleLorebook(
        val lorebookId: Long,
    ) : ChatCreateUiIntent()

    data class ToggleLorebookEntry(
        val entryId: Long,
    ) : ChatCreateUiIntent()
}
