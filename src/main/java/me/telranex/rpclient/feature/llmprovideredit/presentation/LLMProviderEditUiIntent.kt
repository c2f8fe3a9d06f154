/*
 * Lists the actions the provider editor screen can report, one case per user action, each carrying
 * only the data that action needs. The layout sends them through its onIntent callback and never
 * changes state itself. Field edits arrive as UpdateForm with a whole copied form, while the type,
 * credential, editor, model query, preset, test, save and delete actions each have their own case.
 */
package me.telranex.rpclient.feature.llmprovideredit.presentation

import me.telranex.rpclient.feature.llmprovideredit.model.LLMProviderEditForm
import me.telranex.rpclient.libs.llm.model.LLMProviderType

sealed class LLMProviderEditUiIntent {
    /** A null providerId creates a new provider. */
    data class Init(val providerId: Long?) : LLMProviderEditUiIntent()
    data object Back : LLMProviderEditUiIntent()

    /** A plain field change. */
    data class UpdateForm(val form: LLMProviderEditForm) : LLMProviderEditUiIntent()

    /** Also moves the protocol and an untouched base URL to the type's defaults. */
    data class SelectProviderType(val type: LLMProviderType) : LLMProviderEditUiIntent()
    data object ClearCredential : LLMProviderEditUiIntent()
    data object UndoCredentialChange : LLMProviderEditUiIntent()
    /**
     * The kind picks which text dialog opens: API key, custom headers or request body patch.
     * ApplyEditor or DismissEditor later ends that dialog.
     */
    data class OpenEditor(val kind: LLMProviderEditEditorKind) : LLMProviderEditUiIntent()
    data class ChangeEditorText(val text: String) : LLMProviderEditUiIntent()
    data object ApplyEditor : LLMProviderEditUiIntent()
    data object DismissEditor : LLMProviderEditUiIntent()
    /**
     * The layout sends CancelModelQuery both while a query runs and when the model picker dialog
     * is closed or dismissed.
     */
    data object QueryModels : LLMProviderEditUiIntent()
    data object CancelModelQuery : LLMProviderEditUiIntent()
    data class ChangeModelSearch(val query: String) : LLMProviderEditUiIntent()
    data class SelectModel(val modelId: String) : LLMProviderEditUiIntent()
    data object TogglePresetsExpanded : LLMProviderEditUiIntent()
    data class SetAllowFallbacks(val allow: Boolean) : LLMProviderEditUiIntent()
    data class ChangeProviderSlug(val slug: String) : LLMProviderEditUiIntent()
    data class SetSessionAffinity(val enabled: Boolean) : LLMProviderEditUiIntent()
    data object ResetRequestExtensions : LLMProviderEditUiIntent()
    data object TestModel : LLMProviderEditUiIntent()
    data object Save : LLMProviderEditUiIntent()
    data object DeleteClick : LLMProviderEditUiIntent()
    data object ConfirmDelete : LLMProviderEditUiIntent()
    data object DismissDialog : LLMProviderEditUiIntent()
}
