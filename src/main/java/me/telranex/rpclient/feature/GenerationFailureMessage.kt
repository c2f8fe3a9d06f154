package me.telranex.rpclient.feature

import android.content.Context
import androidx.annotation.StringRes
import java.io.IOException
import kotlinx.coroutines.CancellationException
import me.telranex.rpclient.R
import me.telranex.rpclient.libs.llm.LLMEmptyResponseException
import me.telranex.rpclient.libs.llm.LLMHttpException
import me.telranex.rpclient.libs.llm.LLMProviderUnavailableException

/**
 * The message shown for a failed generation; null for a cancellation, which the stopper handles.
 */
fun Throwable.toGenerationFailureMessage(context: Context, @StringRes fallback: Int): String? = when (this) {
    is CancellationException -> null
    is LLMProviderUnavailableException -> context.getString(
        when (reason) {
            LLMProviderUnavailableException.Reason.NoProvider -> R.string.generation_error_no_provider
            LLMProviderUnavailableException.Reason.CharacterProvider -> R.string.generation_error_character_provider_unavailable
            LLMProviderUnavailableException.Reason.SummaryProvider -> R.string.generation_error_summary_provider_unavailable
        },
    )
    is LLMHttpException -> when (statusCode) {
        401 -> context.getString(R.string.generation_error_unauthorized)
        403 -> context.getString(R.string.generation_error_forbidden)
        429 -> context.getString(R.string.generation_error_rate_limited)
        else -> context.getString(R.string.generation_error_http, statusCode)
    }
    is LLMEmptyResponseException -> context.getString(R.string.generation_error_empty_response)
    is IOException -> context.getString(R.string.generation_error_network)
    else -> context.getString(fallback)
}
