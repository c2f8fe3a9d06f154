/*
 * Builds one monospace line describing a regex hit. It shows the script name, then the names of
 * its scope, placement and mode, then localized persisted-or-temporary and changed-or-matched
 * labels, all separated by middle dots.
 */
package me.telranex.rpclient.ui.dialog

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import me.telranex.rpclient.R
import me.telranex.rpclient.libs.regex.RegexExecutionHit

/** Metadata line for one regex hit. */
internal class HitCardContent(private val hit: RegexExecutionHit) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // Each flag picks one of two string resources, so a hit with persisted true and changed
        // false reads as persisted, then matched.
        val persisted = stringResource(if (hit.persisted) R.string.regex_persisted else R.string.regex_temporary)
        val changed = stringResource(if (hit.changed) R.string.regex_changed else R.string.regex_matched)
        Text(
            text = "${hit.scriptName} · ${hit.scope.name} · ${hit.placement.name} · ${hit.mode.name} · $persisted · $changed",
            modifier = Modifier.padding(14.dp),
            fontFamily = FontFamily.Monospace,
            style = MaterialTheme.typography.bodySmall
        )
    }
}
