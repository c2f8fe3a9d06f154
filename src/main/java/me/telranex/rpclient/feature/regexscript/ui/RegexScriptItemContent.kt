/*
 * Holds one script and its intent callback so that its card can later be drawn from just the drag
 * flag.
 */
package me.telranex.rpclient.feature.regexscript.ui

import androidx.compose.runtime.Composable

import me.telranex.rpclient.feature.regexscript.presentation.RegexScriptUiIntent
import me.telranex.rpclient.libs.regex.RegexScript

internal class RegexScriptItemContent(
    private val script: RegexScript,
    private val emitIntent: (RegexScriptUiIntent) -> Unit,
) {
    @Composable
    operator fun invoke(dragging: Boolean) {
        ScriptCard(script = script, dragging = dragging, emitIntent = emitIntent)
    }
}
