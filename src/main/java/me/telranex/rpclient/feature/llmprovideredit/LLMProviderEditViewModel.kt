/*
 * Backs the screen that creates or edits an LLM provider record. Init loads the stored provider,
 * or builds a blank form, into a Normal state. After that, intents other than Back act only in
 * Normal and mostly produce a new form through withForm, which re-derives the routing presets from
 * the request-body JSON. Presets patch that JSON with Gson, while the key, header and body editors
 * are checked only when applied. Model listing and test calls run as jobs whose results merge into
 * whichever Normal state is current; save and delete go through the repository, toast, and end in
 * Finished.
 */
package me.telranex.rpclient.feature.llmprovideredit

import androidx.lifecycle.viewModelScope
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import me.telranex.rpclient.R
import me.telranex.rpclient.feature.llmprovideredit.model.LLMProviderEditCredentialAction
import me.telranex.rpclient.feature.llmprovideredit.model.LLMProviderEditForm
import me.telranex.rpclient.feature.llmprovideredit.model.defaultBaseUrl
import me.telranex.rpclient.feature.llmprovideredit.model.defaultProtocol
import me.telranex.rpclient.feature.llmprovideredit.presentation.LLMProviderEditEditorKind
import me.telranex.rpclient.feature.llmprovideredit.presentation.LLMProviderEditEditorState
import me.telranex.rpclient.feature.llmprovideredit.presentation.LLMProviderEditMode
import me.telranex.rpclient.feature.llmprovideredit.presentation.LLMProviderEditModelQueryState
import me.telranex.rpclient.feature.llmprovideredit.presentation.LLMProviderEditRequestExtensionsState
import me.telranex.rpclient.feature.llmprovideredit.presentation.LLMProviderEditTestState
import me.telranex.rpclient.feature.llmprovideredit.presentation.LLMProviderEditUiIntent
import me.telranex.rpclient.feature.llmprovideredit.presentation.LLMProviderEditUiState
import me.telranex.rpclient.libs.core.AppViewEvent
import me.telranex.rpclient.libs.core.AsyncTask
import me.telranex.rpclient.libs.core.CoreViewModel
import me.telranex.rpclient.libs.llm.LLMClientFactory
import me.telranex.rpclient.libs.llm.catalog.LLMModelCatalogRepository
import me.telranex.rpclient.libs.llm.model.LLMGenerationRequest
import me.telranex.rpclient.libs.llm.model.LLMMessage
import me.telranex.rpclient.libs.llm.model.LLMMessageRole
import me.telranex.rpclient.libs.llm.model.LLMProviderType
import me.telranex.rpclient.libs.llm.model.LLMStreamEvent
import me.telranex.rpclient.libs.prompt.PromptPostProcessingMode
import me.telranex.rpclient.libs.room.entity.LLMProvider
import me.telranex.rpclient.libs.room.repository.LLMRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Short name for the editing state used throughout this file.
 */
private typealias Normal = LLMProviderEditUiState.Normal

/**
 * Stored as the body's session_id when session affinity is on. extensionsOf reports affinity only
 * when session_id equals this exact text.
 */
private const val ROUTING_SESSION_PLACEHOLDER = "\$rpclient.routing_session_id"
/**
 * Used whenever a preset rewrites the body patch, so any preset change reformats the whole JSON
 * text with indentation.
 */
private val PRETTY_GSON = GsonBuilder().setPrettyPrinting().create()

class LLMProviderEditViewModel :
    CoreViewModel<LLMProviderEditUiState, LLMProviderEditUiIntent>(LLMProviderEditUiState.None),
    KoinComponent {
    // Koin's inject() resolves these lazily, on first use.
    private val mLLMRepository: LLMRepository by inject()
    private val mModelCatalogRepository: LLMModelCatalogRepository by inject()
    private val mLLMClientFactory: LLMClientFactory by inject()

    // The stored provider in Edit mode: its key, enabled flag and create time carry over on save.
    private var mProvider: LLMProvider? = null
    // Kept so CancelModelQuery can cancel the model listing; test runs are not tracked.
    private var mQueryJob: Job? = null

    override fun handleIntent(intent: LLMProviderEditUiIntent) {
        val state = uiStateFlow.value
        // Init and Back work in any state. Every other intent is dropped unless the screen is in
        // Normal, and form is the form as it was when the intent arrived.
        if (intent is LLMProviderEditUiIntent.Init) return init(intent.providerId)
        if (intent is LLMProviderEditUiIntent.Back) return setup(LLMProviderEditUiState.Finished(state))
        if (state !is Normal) return
        val form = state.form
        // In SelectProviderType the protocol always resets to the new type's default. The base URL
        // is replaced only if it was blank or still the old type's default, so a custom URL
        // survives a type change.
        when (intent) {
            is LLMProviderEditUiIntent.UpdateForm -> setup(state.withForm(intent.form))
            is LLMProviderEditUiIntent.SelectProviderType -> setup(
                state.withForm(
                    form.copy(
                        providerType = intent.type,
                        protocol = intent.type.defaultProtocol(),
                        defaultApiUrl = form.defaultApiUrl.takeUnless { it.isBlank() || it == form.providerType.defaultBaseUrl() }
                            ?: intent.type.defaultBaseUrl(),
                    ),
                ),
            )
            // Clear empties any typed key and makes apiKey() resolve to "", so saving stores no
            // key. Undo returns to Keep, which reuses the stored key.
            LLMProviderEditUiIntent.ClearCredential ->
                setup(state.withForm(form.copy(credentialAction = LLMProviderEditCredentialAction.Clear, apiKeyInput = "")))
            LLMProviderEditUiIntent.UndoCredentialChange ->
                setup(state.withForm(form.copy(credentialAction = LLMProviderEditCredentialAction.Keep, apiKeyInput = "")))
            // The stored key is never shown back: its editor starts empty.
            is LLMProviderEditUiIntent.OpenEditor -> setup(
                state.copy(
                    editor = LLMProviderEditEditorState(
                        intent.kind,
                        when (intent.kind) {
                            LLMProviderEditEditorKind.ApiKey -> ""
                            // The header and body-patch editors open on the form's current JSON
                            // text.
                            LLMProviderEditEditorKind.CustomHeaders -> form.customHeadersJson
                            LLMProviderEditEditorKind.RequestBodyPatch -> form.requestExtensionsJson
                        },
                    ),
                ),
            )
            is LLMProviderEditUiIntent.ChangeEditorText ->
                state.editor?.let { setup(state.copy(editor = it.copy(text = intent.text, invalid = false))) }
            // ChangeEditorText clears the invalid flag and is ignored when no editor is open.
            // ApplyEditor validates the text before the editor can close.
            LLMProviderEditUiIntent.ApplyEditor -> applyEditor(state)
            LLMProviderEditUiIntent.DismissEditor -> setup(state.copy(editor = null))
            LLMProviderEditUiIntent.QueryModels -> {
                // The form was captured when the intent arrived, so later edits do not change this
                // query. The job is stored for CancelModelQuery.
                setup(state.copy(modelQuery = LLMProviderEditModelQueryState.Querying))
                mQueryJob = request({ queryModels(form) }) { s, result -> s.copy(modelQuery = result) }
            }
            LLMProviderEditUiIntent.CancelModelQuery -> {
                // Cancelling also resets the list to Idle and clears the search. request()'s
                // ensureActive keeps a late result from overwriting this.
                mQueryJob?.cancel()
                setup(state.copy(modelQuery = LLMProviderEditModelQueryState.Idle, modelSearch = ""))
            }
            is LLMProviderEditUiIntent.ChangeModelSearch -> setup(state.copy(modelSearch = intent.query))
            is LLMProviderEditUiIntent.SelectModel -> setup(
                state.copy(form = form.copy(defaultModelName = intent.modelId), modelQuery = LLMProviderEditModelQueryState.Idle, modelSearch = ""),
            )
            // Only the presets panel's expanded flag changes; the JSON is not touched.
            LLMProviderEditUiIntent.TogglePresetsExpanded ->
                setup(state.copy(requestExtensions = state.requestExtensions.copy(presetsExpanded = !state.requestExtensions.presetsExpanded)))
            // allow_fallbacks is true when absent, so only false is written.
            is LLMProviderEditUiIntent.SetAllowFallbacks -> patchExtensions(state) {
                routing().apply { if (intent.allow) remove("allow_fallbacks") else addProperty("allow_fallbacks", false) }
            }
            is LLMProviderEditUiIntent.ChangeProviderSlug -> patchExtensions(state) {
                // A non-blank slug replaces the whole order list with a single element, for
                // example ["x"]. A blank slug removes order.
                routing().apply { if (intent.slug.isBlank()) remove("order") else add("order", JsonArray().apply { add(intent.slug) }) }
            }
            is LLMProviderEditUiIntent.SetSessionAffinity -> patchExtensions(state) {
                // session_id lives at the body root, not inside "provider".
                if (intent.enabled) addProperty("session_id", ROUTING_SESSION_PLACEHOLDER) else remove("session_id")
            }
            // Resetting to "{}" makes withForm recompute the presets as defaults: fallbacks
            // allowed, no slug and no affinity.
            LLMProviderEditUiIntent.ResetRequestExtensions -> setup(state.withForm(form.copy(requestExtensionsJson = "{}")))
            // Testing uses the unsaved form, including the key its credential action resolves to.
            // An invalid form only produces a toast.
            LLMProviderEditUiIntent.TestModel -> validProvider(form)?.let { provider ->
                setup(state.copy(testState = LLMProviderEditTestState.Running))
                request({ testModel(provider) }) { s, result -> s.copy(testState = result) }
            }
            // An id of 0 means the provider is new, which picks the created toast. After saving,
            // the state becomes Finished and the activity closes.
            LLMProviderEditUiIntent.Save -> validProvider(form)?.let { provider ->
                async {
                    mLLMRepository.saveProvider(provider)
                    tryEmit(AppViewEvent.PopupToastMessageByResId(if (provider.id == 0L) R.string.model_created else R.string.model_saved))
                    setup(LLMProviderEditUiState.Finished(state))
                }
            }
            // Deleting exists only in Edit mode, where mProvider is set. The count of characters
            // bound to the provider is stored for the confirmation step, and DismissDialog clears
            // it.
            LLMProviderEditUiIntent.DeleteClick -> mProvider?.let { provider ->
                async { setup(state.copy(deleteCharacterCount = mLLMRepository.countCharactersBoundToProvider(provider.id))) }
            }
            LLMProviderEditUiIntent.ConfirmDelete -> mProvider?.let { provider ->
                async {
                    mLLMRepository.deleteProvider(provider.id)
                    tryEmit(AppViewEvent.PopupToastMessageByResId(R.string.model_config_deleted))
                    setup(LLMProviderEditUiState.Finished(state))
                }
            }
            LLMProviderEditUiIntent.DismissDialog -> setup(state.copy(deleteCharacterCount = null))
            else -> Unit
        }
    }

    // A configuration change sends Init again; only the first one loads.
    private fun init(providerId: Long?) {
        if (uiStateFlow.value != LLMProviderEditUiState.None) return
        // A null id starts Create with a blank name and model, the OpenAICompatible type with its
        // default base URL, and an empty body patch.
        if (providerId == null) {
            val type = LLMProviderType.OpenAICompatible
            return setup(normal(LLMProviderEditMode.Create, LLMProviderEditForm("", type, type.defaultBaseUrl(), "", "{}")))
        }
        async {
            // mProvider is set before the state appears, so apiKey(), toProvider() and delete see
            // the stored record. An id that is not found ends the screen through Finished(None).
            val provider = mLLMRepository.getProviderById(providerId)
            mProvider = provider
            setup(
                if (provider == null) LLMProviderEditUiState.Finished(LLMProviderEditUiState.None)
                else normal(LLMProviderEditMode.Edit, provider.toForm()),
            )
        }
    }

    // New states open with the presets panel collapsed.
    private fun normal(mode: LLMProviderEditMode, form: LLMProviderEditForm) =
        Normal(mode, form, extensionsOf(form.requestExtensionsJson, false))

    // Every form change re-derives the preset toggles from the body-patch text and keeps only the
    // panel's expanded flag. A hand-edited patch therefore updates the toggles too.
    private fun Normal.withForm(form: LLMProviderEditForm) =
        copy(form = form, requestExtensions = extensionsOf(form.requestExtensionsJson, requestExtensions.presetsExpanded))

    private fun applyEditor(state: Normal) {
        val editor = state.editor ?: return
        // Text is trimmed before checking. An empty API key is refused rather than applied, since
        // clearing is its own intent. Empty headers or patch become "{}", and text that is not a
        // JSON object, such as "[1]", is refused.
        val text = editor.text.trim()
        val form = when (editor.kind) {
            LLMProviderEditEditorKind.ApiKey -> text.takeIf { it.isNotEmpty() }
                ?.let { state.form.copy(credentialAction = LLMProviderEditCredentialAction.Replace, apiKeyInput = it) }
            LLMProviderEditEditorKind.CustomHeaders -> jsonObjectText(text)?.let { state.form.copy(customHeadersJson = it) }
            LLMProviderEditEditorKind.RequestBodyPatch -> jsonObjectText(text)?.let { state.form.copy(requestExtensionsJson = it) }
        }
        // A refused edit keeps the editor open with invalid set; an accepted one updates the form
        // and closes the editor.
        setup(if (form == null) state.copy(editor = editor.copy(invalid = true)) else state.withForm(form).copy(editor = null))
    }

    private fun patchExtensions(state: Normal, change: JsonObject.() -> Unit) {
        // Text that is not a JSON object is replaced by an empty object before the change, so
        // patching then starts from {}.
        val root = parseObject(state.form.requestExtensionsJson) ?: JsonObject()
        root.change()
        // Dropping an emptied "provider" keeps "provider": {} out of the body. For example,
        // turning fallbacks back on when that was the only routing setting removes the whole
        // object.
        if (root.routingOrNull()?.size() == 0) root.remove("provider")
        setup(state.withForm(state.form.copy(requestExtensionsJson = PRETTY_GSON.toJson(root))))
    }

    // The URL is trimmed and the key resolved by credential action, so the listing uses the form
    // as entered, not the saved record.
    private suspend fun queryModels(form: LLMProviderEditForm): LLMProviderEditModelQueryState = try {
        LLMProviderEditModelQueryState.Loaded(
            mModelCatalogRepository.queryModels(form.protocol, form.defaultApiUrl.trim(), form.apiKey(), form.customHeadersJson),
        )
    } catch (e: JsonParseException) {
        // JsonParseException must be caught before Exception because it is one. It is reported as
        // an invalid response rather than a failed request.
        LLMProviderEditModelQueryState.Failed(R.string.model_query_invalid_response, e.message.orEmpty())
    } catch (e: Exception) {
        LLMProviderEditModelQueryState.Failed(R.string.model_query_failed, e.message ?: e.toString())
    }

    // One short request; the reply is the text of its deltas.
    private suspend fun testModel(provider: LLMProvider): LLMProviderEditTestState = try {
        // toList waits for the whole stream, so the result appears only when the reply is
        // complete. Events other than Delta are ignored.
        val events = mLLMClientFactory.create(provider).stream(LLMGenerationRequest(listOf(LLMMessage(LLMMessageRole.User, "Hi")))).toList()
        LLMProviderEditTestState.Success(events.filterIsInstance<LLMStreamEvent.Delta>().joinToString("") { it.content })
    } catch (e: Exception) {
        LLMProviderEditTestState.Failed(e.message ?: e.toString())
    }

    /** Runs block; unless it was cancelled, its result goes into the state current by then. */
    private fun <T> request(block: suspend () -> T, apply: (Normal, T) -> Normal): Job = viewModelScope.launch {
        val result = block()
        // queryModels and testModel catch Exception, which includes CancellationException, so a
        // cancelled block can still return a result; ensureActive then throws and the result is
        // dropped. A surviving result is merged into the state current on arrival, so edits made
        // meanwhile are kept, and it is discarded if the screen has left Normal.
        ensureActive()
        (uiStateFlow.value as? Normal)?.let { setup(apply(it, result)) }
    }

    // Runs block as a core AsyncTask on the caller's context, passing the state current at launch.
    private fun async(block: suspend CoroutineScope.() -> Unit) =
        launch(AsyncTask(EmptyCoroutineContext, uiStateFlow.value, block))

    /** The provider to save or test, or null after toasting why the form is refused. */
    private fun validProvider(form: LLMProviderEditForm): LLMProvider? {
        // Unparseable token counts become 0 and fail the positivity check. Checks run in order and
        // only the first failure is toasted. Example: max 4096 with context 4096 passes the first
        // three checks but fails max < context, and a reserve of "101" fails the 0..100 range.
        val max = form.maxTokens.toIntOrNull() ?: 0
        val context = form.contextTokens.toIntOrNull() ?: 0
        val error = when {
            form.defaultApiUrl.isBlank() -> R.string.base_url_empty
            form.defaultModelName.isBlank() -> R.string.model_name_empty
            max <= 0 || context <= 0 -> R.string.generation_params_invalid
            max >= context -> R.string.max_tokens_must_be_less_than_context
            form.tokenEstimateReservePercent.toIntOrNull()?.takeIf { it in 0..100 } == null -> R.string.token_estimate_reserve_invalid
            else -> return form.toProvider()
        }
        tryEmit(AppViewEvent.PopupToastMessageByResId(error))
        return null
    }

    // Keep falls back to "" when there is no stored provider, as in Create.
    private fun LLMProviderEditForm.apiKey(): String = when (credentialAction) {
        LLMProviderEditCredentialAction.Keep -> mProvider?.apiKey.orEmpty()
        LLMProviderEditCredentialAction.Replace -> apiKeyInput
        LLMProviderEditCredentialAction.Clear -> ""
    }

    // Called only after validProvider's checks pass, which is why toInt() on the token fields
    // never meets unparseable text here.
    private fun LLMProviderEditForm.toProvider(): LLMProvider {
        val now = System.currentTimeMillis()
        // A new provider gets id 0, is enabled, and takes now as its create time; updateTime is
        // always now. Name, URL and model are trimmed, while the JSON texts are stored as they
        // are.
        return LLMProvider(
            id = mProvider?.id ?: 0,
            name = displayName.trim(),
            providerType = providerType,
            protocol = protocol,
            baseUrl = defaultApiUrl.trim(),
            apiKey = apiKey(),
            model = defaultModelName.trim(),
            customHeadersJson = customHeadersJson,
            requestBodyPatchJson = requestExtensionsJson,
            temperature = temperature,
            topP = topP,
            maxTokens = maxTokens.toInt(),
            contextTokens = contextTokens.toInt(),
            tokenEstimateReservePercent = tokenEstimateReservePercent.toInt(),
            sendTemperature = sendTemperature,
            sendTopP = sendTopP,
            promptPostProcessingMode = promptPostProcessingMode.value,
            isEnabled = mProvider?.isEnabled ?: true,
            createTime = mProvider?.createTime ?: now,
            updateTime = now,
        )
    }
}

/**
 * Numbers become text for the form fields. The stored key is not copied, only whether one exists;
 * apiKey() reads the key from mProvider when it is kept.
 */
private fun LLMProvider.toForm() = LLMProviderEditForm(
    displayName = name,
    providerType = providerType,
    defaultApiUrl = baseUrl,
    defaultModelName = model,
    requestExtensionsJson = requestBodyPatchJson,
    protocol = protocol,
    hasStoredCredential = apiKey.isNotEmpty(),
    customHeadersJson = customHeadersJson,
    temperature = temperature,
    topP = topP,
    maxTokens = maxTokens.toString(),
    contextTokens = contextTokens.toString(),
    tokenEstimateReservePercent = tokenEstimateReservePercent.toString(),
    sendTemperature = sendTemperature,
    sendTopP = sendTopP,
    promptPostProcessingMode = PromptPostProcessingMode.fromValue(promptPostProcessingMode),
)

/**
 * Returns null when the text does not parse or parses to something other than an object.
 */
private fun parseObject(json: String): JsonObject? =
    runCatching { JsonParser.parseString(json) }.getOrNull()?.takeIf { it.isJsonObject }?.asJsonObject

/** The text when it is a JSON object ("{}" when blank), else null. */
private fun jsonObjectText(text: String): String? = if (text.isEmpty()) "{}" else text.takeIf { parseObject(it) != null }

// OpenRouter reads its routing preferences from the body's "provider" object.
private fun JsonObject.routingOrNull(): JsonObject? = get("provider")?.takeIf { it.isJsonObject }?.asJsonObject

/**
 * Creates and attaches an empty "provider" object when that member is missing or is not an object,
 * replacing any non-object value.
 */
private fun JsonObject.routing(): JsonObject = routingOrNull() ?: JsonObject().also { add("provider", it) }

/**
 * allowFallbacks compares the raw JSON text, so only a boolean false turns it off; the string
 * "false" prints with quotes and leaves it true. The slug is the first order element when that
 * element is a primitive, otherwise it is empty.
 */
private fun extensionsOf(json: String, expanded: Boolean): LLMProviderEditRequestExtensionsState {
    val root = parseObject(json) ?: JsonObject()
    val routing = root.routingOrNull()
    return LLMProviderEditRequestExtensionsState(
        presetsExpanded = expanded,
        allowFallbacks = routing?.get("allow_fallbacks")?.toString() != "false",
        providerSlug = routing?.get("order")?.takeIf { it.isJsonArray }?.asJsonArray?.firstOrNull()
            ?.takeIf { it.isJsonPrimitive }?.asString.orEmpty(),
        sessionAffinity = (root.get("session_id") as? JsonPrimitive)?.asString == ROUTING_SESSION_PLACEHOLDER,
    )
}
