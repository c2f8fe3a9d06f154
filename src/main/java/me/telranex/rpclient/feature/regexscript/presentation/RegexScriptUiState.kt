package me.telranex.rpclient.feature.regexscript.presentation

import me.telranex.rpclient.libs.regex.RegexScript
import me.telranex.rpclient.libs.regex.RegexScriptTarget

sealed class RegexScriptUiState {
    data object None : RegexScriptUiState()

    /** characterName and authorized apply to a character's list only. */
    data class Normal(
        val scripts: List<RegexScript>,
        val target: RegexScriptTarget = RegexScriptTarget.Global,
        val characterName: String? = null,
        val authorized: Boolean = false,
        val editor: RegexScriptEditorState? = null,
        val deletingScriptId: String? = null,
    ) : RegexScriptUiState()

    data class Finished(val previous: RegexScriptUiState) : RegexScriptUiState()
}

/**
 * The script being added or edited. errorRes (formatted with errorArg) is why saving was refused;
 * the test fields hold the last run of the draft on testInput.
 */
data class RegexScriptEditorState(
    val draft: RegexScript,
    val errorRes: Int? = null,
    val errorArg: String = "",
    val testInput: String = "",
    val testOutput: String? = null,
    val testMatched: Boolean = false,
    val testError: String? = null,
)
