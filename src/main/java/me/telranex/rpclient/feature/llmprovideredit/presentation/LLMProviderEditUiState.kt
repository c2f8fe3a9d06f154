/*
 * Describes everything the provider editor screen renders. Normal carries the form together with
 * the state of the model query, the model test, the open text dialog and the delete confirmation.
 * The layout draws a body only for Normal, so None and Finished leave just the top bar. The nested
 * sealed classes give each part of the screen a closed set of cases that the layout branches on.
 */
package me.telranex.rpclient.feature.llmprovideredit.presentation

import androidx.annotation.StringRes
import me.telranex.rpclient.R
import me.telranex.rpclient.feature.llmprovideredit.model.LLMProviderEditForm
import me.telranex.rpclient.libs.llm.catalog.LLMModelInfo

/**
 * Edit adds the delete button and picks the edit title and subtitle; Create uses the create ones.
 */
enum class LLMProviderEditMode { Create, Edit }

sealed class LLMProviderEditUiState {
    data object None : LLMProviderEditUiState()

    /** deleteCharacterCount is set while the delete confirmation is shown. */
    data class Normal(
        val mode: LLMProviderEditMode,
        val form: LLMProviderEditForm,
        val requestExtensions: LLMProviderEditRequestExtensionsState,
        val modelQuery: LLMProviderEditModelQueryState = LLMProviderEditModelQueryState.Idle,
        val modelSearch: String = "",
        val testState: LLMProviderEditTestState = LLMProviderEditTestState.Idle,
        val editor: LLMProviderEditEditorState? = null,
        val deleteCharacterCount: Int? = null,
    ) : LLMProviderEditUiState()

    /**
     * The layout casts only to Normal, so this state draws the top bar with the create title and
     * no body.
     */
    data class Finished(val previous: LLMProviderEditUiState) : LLMProviderEditUiState()
}

/** The OpenRouter presets as read from the request body patch, and whether they are shown. */
data class LLMProviderEditRequestExtensionsState(
    val presetsExpanded: Boolean,
    val allowFallbacks: Boolean = true,
    val providerSlug: String = "",
    val sessionAffinity: Boolean = false,
)

/**
 * Idle, Failed and Loaded all keep the query button on screen; only Querying swaps it for a cancel
 * row.
 */
sealed class LLMProviderEditModelQueryState {
    data object Idle : LLMProviderEditModelQueryState()
    data object Querying : LLMProviderEditModelQueryState()

    /** The model picker is open. */
    data class Loaded(val models: List<LLMModelInfo>) : LLMProviderEditModelQueryState()
    /**
     * reason is a string resource and message is free text; the layout shows them as "reason:
     * message" above the query button.
     */
    data class Failed(@StringRes val reason: Int, val message: String) : LLMProviderEditModelQueryState()
}

sealed class LLMProviderEditTestState {
    data object Idle : LLMProviderEditTestState()
    data object Running : LLMProviderEditTestState()
    data class Success(val reply: String) : LLMProviderEditTestState()
    data class Failed(val message: String) : LLMProviderEditTestState()
}

/** The dialog that edits the API key or one of the JSON fields; invalid is set by a refused apply. */
data class LLMProviderEditEditorState(
    val kind: LLMProviderEditEditorKind,
    val text: String,
    val invalid: Boolean = false,
)

/**
 * title heads the dialog and note sits above the text field. error appears under the field only
 * while the editor state is invalid, so for ApiKey an empty apply would show api_key_required.
 */
enum class LLMProviderEditEditorKind(@StringRes val title: Int, @StringRes val note: Int, @StringRes val error: Int) {
    ApiKey(R.string.api_key_editor_title, R.string.credential_editor_privacy_note, R.string.api_key_required),
    CustomHeaders(R.string.custom_headers_editor_title, R.string.custom_headers_json, R.string.custom_headers_json_invalid),
    RequestBodyPatch(R.string.request_body_patch_editor_title, R.string.request_body_patch_editor_note, R.string.request_body_patch_invalid),
}
