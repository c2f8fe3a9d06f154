/*
 * Holds composable lambdas for the prompt inspector dialog: a bold header and an 8 dp spacer for
 * lazy list items, plus close and copy icons. Each lambda is created once when the object is
 * initialized, so every caller gets the same instance.
 */
package me.telranex.rpclient.ui.dialog

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import me.telranex.rpclient.R

internal object PromptInspectorDialogSingletons {
    /**
     * The LazyItemScope receiver lets this be passed directly as the content of a lazy list item.
     */
    val finalMessagesHeader: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = stringResource(R.string.prompt_inspector_final_messages),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium,
        )
    }
    val itemSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(8.dp))
    }
    val closeIcon: @Composable () -> Unit = {
        Icon(
            Icons.Rounded.Close,
            contentDescription = stringResource(R.string.close),
        )
    }
    /**
     * Drawn at 16 dp and tinted onSurfaceVariant, so it reads as a small secondary control rather
     * than using the default icon size and color.
     */
    val copyIcon: @Composable () -> Unit = {
        Icon(
            Icons.Rounded.ContentCopy,
            contentDescription = stringResource(R.string.copy),
            modifier = Modifier.size(16.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
