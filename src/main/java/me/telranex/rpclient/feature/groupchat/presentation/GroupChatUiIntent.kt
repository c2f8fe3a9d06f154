/*
 * Lists every action the group chat screen can raise as one sealed hierarchy, so a `when` over it
 * can be checked for exhaustiveness. Actions that need a target or value carry it as a field, such
 * as an id, new text or a flag, while the rest are data objects. Several actions come as a start
 * and confirm pair where the second carries no id, so whatever handles them must keep the target
 * between the two.
 */
package me.telranex.rpclient.feature.groupchat.presentation

import me.telranex.rpclient.libs.groupchat.model.GroupChatActivationStrategy
import me.telranex.rpclient.libs.groupchat.model.GroupChatCharacterCardMode

sealed class GroupChatUiIntent {

    /**
     * The session id is nullable, so Init may be sent without naming a session.
     */
    data class Init(val sessionId: String?) : GroupChatUiIntent()

    data object Back : GroupChatUiIntent()

    /**
     * SendMessage carries no text, unlike ChangeInputDraft, so what it sends must come from state
     * the handler already holds.
     */
    data object SendMessage : GroupChatUiIntent()
    data object ContinueLast : GroupChatUiIntent()
    data object Resume : GroupChatUiIntent()
    data object StopGeneration : GroupChatUiIntent()

    data class ChangeInputDraft(val value: String) : GroupChatUiIntent()
    data class SelectSpeaker(val characterId: Long) : GroupChatUiIntent()

    /**
     * Only StartEditMessage names a message; the draft, cancel and save intents below do not, so
     * they address a single pending edit.
     */
    data class StartEditMessage(val messageId: Long) : GroupChatUiIntent()
    data class ChangeEditingMessageDraft(val value: String) : GroupChatUiIntent()
    data object CancelEditingMessage : GroupChatUiIntent()
    data object SaveEditingMessage : GroupChatUiIntent()

    data class CopyMessage(val messageId: Long) : GroupChatUiIntent()
    data class RegenerateMessage(val messageId: Long) : GroupChatUiIntent()
    /**
     * ConfirmDeleteMessage carries no id and relies on the message chosen by the earlier
     * DeleteMessageClick.
     */
    data class DeleteMessageClick(val messageId: Long) : GroupChatUiIntent()
    data object ConfirmDeleteMessage : GroupChatUiIntent()
    data object DeleteSessionClick : GroupChatUiIntent()
    data object ConfirmDeleteSession : GroupChatUiIntent()
    data class ToggleThinkBlock(val blockId: String) : GroupChatUiIntent()

    data object OpenSettings : GroupChatUiIntent()
    data object CloseSettings : GroupChatUiIntent()
    data object SaveSettings : GroupChatUiIntent()
    data object OpenProviderSettings : GroupChatUiIntent()
    data object OpenPromptInspector : GroupChatUiIntent()
    data class ChangeTitle(val value: String) : GroupChatUiIntent()
    data class ChangeScenario(val value: String) : GroupChatUiIntent()
    data class ChangeSystemPrompt(val value: String) : GroupChatUiIntent()
    /**
     * Boolean toggles carry the new value, whereas ToggleThinkBlock, ToggleMemberMuted and
     * ToggleLorebook carry only an id.
     */
    data class ToggleIncludeMutedCards(val enabled: Boolean) : GroupChatUiIntent()
    data class SelectCharacterCardMode(val mode: GroupChatCharacterCardMode) : GroupChatUiIntent()
    data class SelectActivationStrategy(val strategy: GroupChatActivationStrategy) : GroupChatUiIntent()
    data class ToggleAutoMode(val enabled: Boolean) : GroupChatUiIntent()

    data class AddMember(val characterId: Long) : GroupChatUiIntent()
    data class RemoveMember(val characterId: Long) : GroupChatUiIntent()
    data class ToggleMemberMuted(val characterId: Long) : GroupChatUiIntent()
    /**
     * MoveMember shifts by a relative offset, while ReorderMember names two members instead of
     * positions; CommitMemberOrder carries no list.
     */
    data class MoveMember(val characterId: Long, val offset: Int) : GroupChatUiIntent()
    data class ReorderMember(val fromCharacterId: Long, val toCharacterId: Long) : GroupChatUiIntent()
    data object CommitMemberOrder : GroupChatUiIntent()

    data class ChangeNewGroupChatPrompt(val value: String) : GroupChatUiIntent()
    data class ChangeGroupNudgePrompt(val value: String) : GroupChatUiIntent()
    data class ToggleAllowSelfResponses(val enabled: Boolean) : GroupChatUiIntent()
    data class ToggleTrimOtherSpeakers(val enabled: Boolean) : GroupChatUiIntent()
    /**
     * CopyPromptItem carries the text itself, whereas CopyMessage names a message by id.
     */
    data class CopyPromptItem(val text: String) : GroupChatUiIntent()
    data class ToggleLorebook(val lorebookId: Long) : GroupChatUiIntent()
    data class ToggleLorebookEntry(val entryId: Long) : GroupChatUiIntent()
    data class ChangeLorebookQuery(val value: String) : GroupChatUiIntent()
    data class ChangeUserNote(val value: String) : GroupChatUiIntent()

    data object SummarizeNow : GroupChatUiIntent()
    data object RestorePreviousSummary : GroupChatUiIntent()
    data class ChangeSummary(val value: String) : GroupChatUiIntent()
    data class ToggleAutoSummaryPaused(val paused: Boolean) : GroupChatUiIntent()

    /**
     * DismissDialog names no dialog, so it is not tied to one dialog kind.
     */
    data object DismissDialog : GroupChatUiIntent()
}
