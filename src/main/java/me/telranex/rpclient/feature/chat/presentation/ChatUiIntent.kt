/*
 * Defines, as one sealed type, the actions that the chat layout passes through its emit callback,
 * so a handler can match each case in an exhaustive when. Most cases carry no data. The rest carry
 * the text, message or book id, parameter set or document that the action needs.
 */
package me.telranex.rpclient.feature.chat.presentation

import android.net.Uri
import me.telranex.rpclient.feature.chat.model.ChatGenerationParams

sealed class ChatUiIntent {
    data class Init(val sessionId: String?) : ChatUiIntent()
    data object Back : ChatUiIntent()
    data object Resume : ChatUiIntent()

    /**
     * Sent on each change of the input field, with the field's whole new text rather than a delta.
     */
    data class ChangeInputDraft(val value: String) : ChatUiIntent()
    data object Send : ChatUiIntent()
    data object Regenerate : ChatUiIntent()
    data object Continue : ChatUiIntent()
    data object Impersonate : ChatUiIntent()
    data object StopGeneration : ChatUiIntent()
    data object SummarizeNow : ChatUiIntent()

    data class ToggleThinkBlock(val blockId: String) : ChatUiIntent()
    data class StartEditMessage(val messageId: String) : ChatUiIntent()
    data class ChangeEditingMessageDraft(val value: String) : ChatUiIntent()
    data object SaveEditingMessage : ChatUiIntent()
    data object CancelEditingMessage : ChatUiIntent()

    data object ToggleLorebookPanel : ChatUiIntent()
    data class ToggleLorebook(val lorebookId: Long) : ChatUiIntent()
    data class ToggleLorebookEntry(val entryId: Long) : ChatUiIntent()

    data object ToggleGenerationParams : ChatUiIntent()
    /**
     * Carries the full parameter set. The settings panel builds it by copying its current params
     * with one field replaced.
     */
    data class ChangeGenerationParams(val params: ChatGenerationParams) : ChatUiIntent()
    data object EditCharacter : ChatUiIntent()
    data object OpenProviderSettings : ChatUiIntent()
    data object OpenPromptInspector : ChatUiIntent()
    /**
     * The prompt inspector dialog emits this with the text to copy.
     */
    data class CopyText(val text: String) : ChatUiIntent()

    /**
     * Emitted from the input bar's actions menu. ExportChat below carries the picked document.
     */
    data object ExportChatClick : ChatUiIntent()
    /** The document the user picked for the export. */
    data class ExportChat(val uri: Uri) : ChatUiIntent()
    /**
     * Sent when the exporting dialog is dismissed. The summarizing and inspector dialogs emit
     * DismissDialog instead.
     */
    data object CancelExport : ChatUiIntent()
    data object DismissDialog : ChatUiIntent()
    data class LongPressMessage(val messageId: String) : ChatUiIntent()
}
