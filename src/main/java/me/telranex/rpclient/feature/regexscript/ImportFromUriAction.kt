/*
 * Reads scripts from the URI in an ImportJson intent through the view model's repository and
 * returns that list as it comes back.
 */
package me.telranex.rpclient.feature.regexscript

import me.telranex.rpclient.feature.regexscript.presentation.RegexScriptUiIntent
import me.telranex.rpclient.libs.regex.RegexScript

internal class ImportFromUriAction(
    private val viewModel: RegexScriptViewModel,
    private val intent: RegexScriptUiIntent.ImportJson,
) {
    suspend operator fun invoke(): List<RegexScript> =
        viewModel.mRepository.importFromUri(intent.uri)
}
