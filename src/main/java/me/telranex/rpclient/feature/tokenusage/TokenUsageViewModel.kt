package me.telranex.rpclient.feature.tokenusage

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import me.telranex.rpclient.feature.tokenusage.presentation.TokenUsageEvent
import me.telranex.rpclient.feature.tokenusage.presentation.TokenUsageUiState
import me.telranex.rpclient.libs.llm.model.LLMUsage
import me.telranex.rpclient.libs.room.repository.LLMRequestLogRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class TokenUsageViewModel : ViewModel(), KoinComponent {
    private val mRepository: LLMRequestLogRepository by inject()
    private val mUiState = MutableStateFlow<TokenUsageUiState>(TokenUsageUiState.None)

    @JvmField
    val uiState: StateFlow<TokenUsageUiState> = mUiState

    fun load(event: TokenUsageEvent) {
        when (event) {
            TokenUsageEvent.Load -> viewModelScope.launch(Dispatchers.IO) {
                val byModel = sumByModel()
                mUiState.value = TokenUsageUiState.Normal(byModel.values.fold(LLMUsage(), ::plus), byModel)
            }
            TokenUsageEvent.Back -> mUiState.value = TokenUsageUiState.Finished(mUiState.value)
        }
    }

    // Pages through every log, oldest pages last; a response without usage adds nothing.
    private suspend fun sumByModel(): Map<String, LLMUsage> {
        val byModel = linkedMapOf<String, LLMUsage>()
        var offset = 0
        do {
            val page = mRepository.getLogOverviews(PAGE_SIZE, offset, 0)
            for (log in page) {
                val usage = mRepository.getResponseJson(log.id)?.let(::usageOf) ?: continue
                byModel[log.model] = plus(byModel[log.model] ?: LLMUsage(), usage)
            }
            offset += page.size
        } while (page.size == PAGE_SIZE)
        return byModel
    }

    // A body is one JSON document; a stream is one chunk a line, whose last usage counts.
    private fun usageOf(response: String): LLMUsage? {
        val values = runCatching { listOf(JsonParser.parseString(response)) }.getOrElse {
            response.lines().mapNotNull { runCatching { JsonParser.parseString(it.removePrefix("data:")) }.getOrNull() }
        }
        return values.mapNotNull(::usageOf).lastOrNull()
    }

    // OpenAI-compatible "usage", or Gemini "usageMetadata".
    private fun usageOf(value: JsonElement): LLMUsage? {
        val root = value as? JsonObject ?: return null
        (root.get("usage") as? JsonObject)?.let {
            return LLMUsage(it.count("prompt_tokens"), it.count("completion_tokens"), it.count("total_tokens"))
        }
        return (root.get("usageMetadata") as? JsonObject)?.let {
            LLMUsage(it.count("promptTokenCount"), it.count("candidatesTokenCount"), it.count("totalTokenCount"))
        }
    }

    private fun JsonObject.count(name: String): Int? = (get(name) as? JsonPrimitive)?.takeIf { it.isNumber }?.asInt

    // A figure no response reported stays null.
    private fun plus(a: LLMUsage, b: LLMUsage) = LLMUsage(
        sum(a.promptTokens, b.promptTokens),
        sum(a.completionTokens, b.completionTokens),
        sum(a.totalTokens, b.totalTokens),
    )

    private fun sum(a: Int?, b: Int?): Int? = if (a == null && b == null) null else (a ?: 0) + (b ?: 0)

    private companion object {
        const val PAGE_SIZE = 100
    }
}
