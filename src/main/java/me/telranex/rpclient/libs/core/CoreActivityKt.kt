/*
 * Lets previews render content in AppTheme with the dark or light theme chosen by the caller.
 */
@file:JvmName("CoreActivityKt")

package me.telranex.rpclient.libs.core

import androidx.compose.runtime.Composable
import me.telranex.rpclient.ui.theme.AppTheme

@Composable
fun ActivityPreview(
    darkTheme: Boolean,
    content: @Composable () -> Unit,
) {
    AppTheme(darkTheme, content = content)
}
