/*
 * Shows the confirmation for deleting several selected sessions by passing localized title,
 * message, delete and cancel labels to AppDangerDialog. The caller decides what confirming or
 * dismissing does, since both callbacks are passed through as given.
 */
package me.telranex.rpclient.ui.dialog

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview

import me.telranex.rpclient.R
import me.telranex.rpclient.ui.theme.AppTheme

@Composable
fun DeleteSelectedSessionsDialog(
    count: Int,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    AppDangerDialog(
        onDismissRequest = onDismiss,
        title = stringResource(R.string.delete_selected_sessions_title),
        text = stringResource(R.string.delete_selected_sessions_message, count),
        confirmText = stringResource(R.string.delete),
        dismissText = stringResource(R.string.cancel),
        onConfirm = onConfirm,
    )
}

@Preview(showBackground = true, name = "DeleteSelectedSessionsDialog - 多选批量确认")
@Composable
private fun DeleteSelectedSessionsDialogPreview() {
    AppTheme(true, false) {
        DeleteSelectedSessionsDialog(
            count = 3,
            onConfirm = {},
            onDismiss = {},
        )
    }
}
