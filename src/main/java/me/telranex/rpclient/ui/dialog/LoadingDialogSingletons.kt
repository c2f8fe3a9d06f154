/*
 * Keeps two composable lambdas for the loading dialog as object fields, so each is built once and
 * the same instance is reused wherever it is passed. One draws the cancel button's text from a
 * string resource; the other wraps a sample dialog in a full-size box.
 */
package me.telranex.rpclient.ui.dialog

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

import me.telranex.rpclient.R

internal object LoadingDialogSingletons {
    // Label of the cancel button
    internal val cancelButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.cancel),
            fontWeight = FontWeight.Medium,
            style = MaterialTheme.typography.labelLarge
        )
    }

    // Sample content: the loading dialog shown while exporting chat history
    internal val previewContent: @Composable () -> Unit = {
        Box(modifier = Modifier.fillMaxSize()) {
            // The two strings and the empty lambda are passed by position, so what each one means
            // follows LoadingDialog's parameter order; the lambda does nothing when called.
            LoadingDialog(
                "正在导出聊天记录",
                "正在格式化消息并在后台打包为 JSON 文件...",
                {}
            )
        }
    }
}
