/*
 * Renders the error at a given index as one small line in the theme's error color: the script
 * name, a colon, then a localized invalid-execution message.
 */
package me.telranex.rpclient.ui.dialog

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import me.telranex.rpclient.R
import me.telranex.rpclient.libs.regex.RegexExecutionError

internal class ErrorItemContent(private val items: List<RegexExecutionError>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside the list's bounds throws IndexOutOfBoundsException.
        val e = items[index]
        Text(
            text = "${e.scriptName}: ${stringResource(R.string.regex_execution_invalid)}",
            color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.bodySmall
        )
    }
}
