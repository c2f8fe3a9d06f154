/*
 * Writes the scripts held in the current Normal UI state to the URI carried by an ExportJson
 * intent, through the view model's repository.
 */
package me.telranex.rpclient.feature.regexscript

import me.telranex.rpclient.feature.regexscript.presentation.RegexScriptUiIntent
import me.telranex.rpclient.feature.regexscript.presentation.RegexScriptUiState

internal class ExportJsonAction(
    private val viewModel: RegexScriptViewModel,
    private val intent: RegexScriptUiIntent.ExportJson,
    private val state: RegexScriptUiState.Normal,
) {
    suspend operator fun invoke() {
        viewModel.mRepository.exportToUri(intent.uri, state.scripts)
    }
}
