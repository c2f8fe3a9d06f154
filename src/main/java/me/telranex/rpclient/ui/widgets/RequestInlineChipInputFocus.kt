package me.telranex.rpclient.ui.widgets

import androidx.compose.ui.focus.FocusRequester

/**
 * Moves focus into an inline chip input text field.
 *
 * Args:
 *   focusRequester: Focus requester attached to the target text input.
 */
internal suspend fun requestInlineChipInputFocus(focusRequester: FocusRequester) {
    // requestFocus throws IllegalStateException if the requester is not yet attached to a
    // composable.
    focusRequester.requestFocus()
}
