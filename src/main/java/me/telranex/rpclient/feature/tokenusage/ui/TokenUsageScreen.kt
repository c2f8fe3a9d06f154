/*
 * Draws the token-usage screen from a TokenUsageUiState. A Normal state becomes a scrolling column
 * with one card for all models, followed by one card per model; each card lists the prompt,
 * completion and total token counts. Every other state, including None while loading and Finished,
 * shows a centred progress spinner. The top bar's back action is the only place that sends an
 * event.
 */
package me.telranex.rpclient.feature.tokenusage.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import me.telranex.rpclient.feature.tokenusage.presentation.TokenUsageEvent
import me.telranex.rpclient.feature.tokenusage.presentation.TokenUsageUiState
import me.telranex.rpclient.libs.llm.model.LLMUsage
import me.telranex.rpclient.ui.widgets.AppTopBar
import me.telranex.rpclient.ui.widgets.RpPanel

// No string resource exists for this screen: its texts are literal.
@Composable
fun TokenUsageScreen(
    state: TokenUsageUiState,
    onEvent: (TokenUsageEvent) -> Unit = {},
) {
    // The Scaffold padding is applied in both branches, so the content starts below the top bar.
    Scaffold(topBar = { AppTopBar("Token usage", onBack = { onEvent(TokenUsageEvent.Back) }) }) { padding ->
        if (state is TokenUsageUiState.Normal) {
            LazyColumn(
                Modifier.padding(padding).fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // The summed card always comes first, above the per-model cards.
                item { UsageCard("All models", state.total) }
                // Model names key the items and are unique because they are map keys; the cards
                // follow the map's iteration order.
                items(state.byModel.entries.toList(), key = { it.key }) { UsageCard(it.key, it.value) }
            }
        } else {
            Box(Modifier.padding(padding).fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        }
    }
}

@Composable
private fun UsageCard(title: String, usage: LLMUsage) {
    RpPanel {
        // The title is either "All models" or a model name.
        Text(title, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
        UsageRow("Prompt tokens", usage.promptTokens)
        UsageRow("Completion tokens", usage.completionTokens)
        UsageRow("Total tokens", usage.totalTokens)
    }
}

@Composable
private fun UsageRow(label: String, count: Int?) {
    Row(Modifier.fillMaxWidth()) {
        Text(label, Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
        // A figure that no response reported stays null and is shown as a dash rather than 0.
        Text(count?.toString() ?: "—", style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Bold)
    }
}
