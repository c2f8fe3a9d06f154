/*
 * Wraps the hit at a given index in a rounded card with a faint surface-variant fill and a thin
 * primary-tinted border, then draws its metadata line inside.
 */
package me.telranex.rpclient.ui.dialog

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import me.telranex.rpclient.libs.regex.RegexExecutionHit

/** Card showing the metadata of one regex hit. */
internal class HitItemContent(private val items: List<RegexExecutionHit>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val hit = items[index]
        Card(
            shape = RoundedCornerShape(14.dp),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.30f)
            ),
            border = BorderStroke(1.dp, MaterialTheme.colorScheme.primary.copy(alpha = 0.25f))
        ) {
            // The card's content lambda runs in a ColumnScope, which is passed on as the scope
            // that HitCardContent expects.
            HitCardContent(hit)(this)
        }
    }
}
