package me.telranex.rpclient.ui.dialog

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * As object vals, each lambda is built once and shared by every use.
 */
internal object DeleteSelectedSessionsDialogSingletons {
    // Sample content: the dialog for three selected sessions inside a full-size box
    internal val previewContent: @Composable () -> Unit = {
        Box(modifier = Modifier.fillMaxSize()) {
            // Both callbacks are empty, so invoking either has no effect.
            DeleteSelectedSessionsDialog(3, {}, {})
        }
    }
}
