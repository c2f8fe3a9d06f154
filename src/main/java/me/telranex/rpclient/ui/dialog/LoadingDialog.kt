/*
 * Shows a blocking progress dialog: a spinner beside a message, and one button that reports
 * cancellation through onCancel. Back presses and outside taps are switched off and
 * onDismissRequest is empty. The dialog stays on screen until the caller stops showing it.
 */
package me.telranex.rpclient.ui.dialog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties

/** Progress dialog that only the cancel button closes. */
@Composable
fun LoadingDialog(
    title: String,
    message: String,
    onCancel: () -> Unit,
) {
    // The empty onDismissRequest, together with both dismiss flags set to false, leaves the cancel
    // button as the only way for the user to leave.
    AlertDialog(
        onDismissRequest = {},
        title = { Text(title) },
        text = {
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.CenterVertically) {
                // The fixed size keeps the spinner the same whatever the message length.
                CircularProgressIndicator(Modifier.size(28.dp), strokeWidth = 3.dp)
                Text(message)
            }
        },
        confirmButton = {
            TextButton(onClick = onCancel, content = LoadingDialogSingletons.cancelButtonLabel)
        },
        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false),
    )
}
