/*
 * Shows a two-button alert in which the caller supplies every label and both callbacks. The
 * dismiss button, a back press and an outside tap all call onDismissRequest, so the caller decides
 * when the dialog goes away.
 */
package me.telranex.rpclient.ui.dialog

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/** Confirmation for a destructive action; the confirm button is drawn in the error colour. */
@Composable
fun AppDangerDialog(
    onDismissRequest: () -> Unit,
    title: String,
    text: String,
    confirmText: String,
    onConfirm: () -> Unit,
    dismissText: String,
) {
    // Confirming does not close the dialog on its own, so the caller has to stop showing it from
    // onConfirm.
    AlertDialog(
        onDismissRequest = onDismissRequest,
        title = { Text(title) },
        text = { Text(text) },
        confirmButton = {
            TextButton(onClick = onConfirm) { Text(confirmText, color = MaterialTheme.colorScheme.error) }
        },
        dismissButton = {
            TextButton(onClick = onDismissRequest) { Text(dismissText) }
        },
    )
}
