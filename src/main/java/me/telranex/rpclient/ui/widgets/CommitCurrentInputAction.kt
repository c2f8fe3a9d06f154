package me.telranex.rpclient.ui.widgets

import androidx.compose.runtime.MutableState

/**
 * Creates the action used to commit the in-progress inline chip input.
 *
 * Args:
 *   cleanChips: Current chips passed on to the commit.
 *   onChipsChanged: Callback that receives the updated chip list.
 *   inputText: Mutable holder with the current text input.
 *   isInputting: Mutable holder telling whether inline input is active.
 *
 * Returns:
 *   A lambda that calls commitCurrentInput with the given arguments.
 */
internal fun commitCurrentInputAction(
    cleanChips: List<String>,
    onChipsChanged: (List<String>) -> Unit,
    inputText: MutableState<String>,
    isInputting: MutableState<Boolean>,
): () -> Unit {
    // cleanChips is captured when this is created, so a changed chip list needs a new action; the
    // inputText and isInputting holders are read only when it runs.
    return {
        commitCurrentInput(cleanChips, onChipsChanged, inputText, isInputting)
    }
}
