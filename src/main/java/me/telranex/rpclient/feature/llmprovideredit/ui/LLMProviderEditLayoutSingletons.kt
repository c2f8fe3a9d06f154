/*
 * Holds the fixed composable slot contents (labels, button bodies, the search icon, a placeholder)
 * and a preview of the provider edit screen as fields of one object. Each lambda is built once
 * when the object is first used, so callers get the same instance on every call instead of a new
 * lambda. The RowScope-typed fields match the content parameter of Material3 buttons.
 */
package me.telranex.rpclient.feature.llmprovideredit.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import me.telranex.rpclient.R
import me.telranex.rpclient.feature.llmprovideredit.model.LLMProviderEditForm
import me.telranex.rpclient.feature.llmprovideredit.presentation.LLMProviderEditMode
import me.telranex.rpclient.feature.llmprovideredit.presentation.LLMProviderEditRequestExtensionsState
import me.telranex.rpclient.feature.llmprovideredit.presentation.LLMProviderEditUiIntent
import me.telranex.rpclient.feature.llmprovideredit.presentation.LLMProviderEditUiState
import me.telranex.rpclient.libs.llm.model.LLMProviderType

internal object LLMProviderEditLayoutSingletons {
    val modelNameLabel: @Composable () -> Unit =
        @Composable {
            Text(
                    stringResource(R.string.model_name),
            )
        }

    /**
     * Uses the theme's error color, as the reset content does; the undo content next to it keeps
     * the default text color.
     */
    val clearCredentialButtonContent: @Composable RowScope.() -> Unit =
        @Composable {
            Text(
                    stringResource(R.string.credential_clear),
                    color = MaterialTheme.colorScheme.error,
            )
        }

    val undoCredentialButtonContent: @Composable RowScope.() -> Unit =
        @Composable {
            Text(
                    stringResource(R.string.credential_undo_change),
            )
        }

    val searchModelsPlaceholder: @Composable () -> Unit =
        @Composable {
            Text(
                    stringResource(R.string.search_models),
            )
        }

    /**
     * A null contentDescription leaves the icon without a spoken label for accessibility services,
     * so the surrounding field's label or placeholder has to carry the meaning.
     */
    val searchIcon: @Composable () -> Unit =
        @Composable {
            Icon(
                    imageVector = Icons.Rounded.Search,
                    contentDescription = null,
            )
        }

    val editButtonContent: @Composable RowScope.() -> Unit =
        @Composable {
            Text(
                    stringResource(R.string.edit),
            )
        }

    val resetButtonContent: @Composable RowScope.() -> Unit =
        @Composable {
            Text(
                    stringResource(R.string.reset),
                    color = MaterialTheme.colorScheme.error,
            )
        }

    // Preview content: a new OpenRouter provider with sample request extensions.
    val previewLayout: @Composable () -> Unit =
        @Composable {
            // onIntent is a no-op, so any interaction in the preview changes nothing.
            LLMProviderEditLayout(
                    state = LLMProviderEditUiState.Normal(
                            mode = LLMProviderEditMode.Create,
                            form = LLMProviderEditForm(
                                    displayName = "OpenRouter",
                                    providerType = LLMProviderType.OpenRouter,
                                    defaultApiUrl = "https://openrouter.ai/api/v1",
                                    defaultModelName = "~anthropic/claude-sonnet-latest",
                                    requestExtensionsJson = """
                                        {
                                          "session_id": "${'$'}rpclient.routing_session_id",
                                          "reasoning": {
                                            "effort": "low"
                                          }
                                        }
                                    """.trimIndent(),
                            ),
                            requestExtensions = LLMProviderEditRequestExtensionsState(
                                    presetsExpanded = true,
                            ),
                    ),
                    onIntent = {},
            )
        }
}
