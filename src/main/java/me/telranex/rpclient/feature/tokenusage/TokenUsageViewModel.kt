/*
 * Builds a token-usage summary from the stored LLM request logs. A Load event pages through every
 * log overview on the IO dispatcher, reads each stored response body, pulls its usage figures out
 * and sums them per model name, then publishes a Normal state holding that map and a grand total.
 * Back wraps whatever state is current in Finished so the screen can close. uiState stays None
 * until the first load completes.
 */
package me.telranex.rpclient.feature.tokenusage

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import me.telranex.rpclient.feature.tokenusage.presentation.TokenUsageEvent
import me.telranex.rpclient.feature.tokenusage.presentation.TokenUsageUiState
import me.telranex.rpclient.libs.llm.adapter.objectOrNull
import me.telranex.rpclient.libs.llm.adapter.parseStreamJsonObject
import me.telranex.rpclient.libs.llm.adapter.usageOrNull
import me.telranex.rpclient.libs.llm.model.LLMUsage
import me.telranex.rpclient.libs.room.model.LLMRequestLogOverview
import me.telranex.rpclient.libs.room.repository.LLMRequestLogRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class TokenUsageViewModel : ViewModel(), KoinComponent {
    private val mRepository: LLMRequestLogRepository by inject()
    private val mUiState = MutableStateFlow<TokenUsageUiState>(TokenUsageUiState.None)

    @JvmField
    val uiState: StateFlow<TokenUsageUiState> = mUiState

    fun handleEvent(event: TokenUsageEvent) {
        when (event) {
            TokenUsageEvent.Load -> viewModelScope.launch(Dispatchers.IO) {
                val byModel = sumByModel()
                // The grand total folds the per-model sums through the same plus used per log,
                // starting from a default LLMUsage().
                mUiState.value = TokenUsageUiState.Normal(byModel.values.fold(LLMUsage(), ::plus), byModel)
            }
            // Back can arrive before Load finishes, in which case Finished wraps None.
            TokenUsageEvent.Back -> mUiState.value = TokenUsageUiState.Finished(mUiState.value)
        }
    }

    // Pages through every log, oldest pages last; a response without usage adds nothing.
    private suspend fun sumByModel(): Map<String, LLMUsage> {
        val byModel = linkedMapOf<String, LLMUsage>()
        var offset = 0
        do {
            // Each page starts at the number of logs read so far.
            val page = mRepository.getLogOverviews(PAGE_SIZE, offset, 0)
            for (log in page) {
                // A log with no stored response, or whose response carries no readable usage, adds
                // nothing.
                val usage = mRepository.getResponseJson(log.id)?.let { usageOf(log, it) } ?: continue
                byModel[log.model] = plus(byModel[log.model] ?: LLMUsage(), usage)
            }
            offset += page.size
        } while (page.size == PAGE_SIZE)
        return byModel
    }

    // A whole body is one JSON object; a stream has one "data:" chunk a line, whose last usage counts.
    private fun usageOf(log: LLMRequestLogOverview, response: String): LLMUsage? {
        // For a stream, each line loses a leading "data:" and is trimmed; lines for which
        // parseStreamJsonObject yields null are dropped on the next line.
        val chunks = if (log.isStreaming) response.lines().map { it.removePrefix("data:").trim() } else listOf(response)
        // Each chunk is tried for a "usage" object with snake_case keys first, then a
        // "usageMetadata" object with camelCase keys; lastOrNull keeps the last chunk that had
        // either.
        return chunks.mapNotNull(::parseStreamJsonObject).mapNotNull { root ->
            usageOrNull(objectOrNull(root, "usage"), "prompt_tokens", "completion_tokens", "total_tokens")
                ?: usageOrNull(objectOrNull(root, "usageMetadata"), "promptTokenCount", "candidatesTokenCount", "totalTokenCount")
        }.lastOrNull()
    }

    // A figure no response reported stays null.
    private fun plus(a: LLMUsage, b: LLMUsage) = LLMUsage(
        sum(a.promptTokens, b.promptTokens),
        sum(a.completionTokens, b.completionTokens),
        sum(a.totalTokens, b.totalTokens),
    )

    /**
     * Missing figures count as 0 unless both are missing: sum(null, 5) = 5, sum(3, null) = 3,
     * sum(null, null) = null.
     */
    private fun sum(a: Int?, b: Int?): Int? = if (a == null && b == null) null else (a ?: 0) + (b ?: 0)

    private companion object {
        // Logs requested per repository call.
        const val PAGE_SIZE = 100
    }
}
