package me.telranex.rpclient.libs.prompt

import androidx.annotation.StringRes
import kotlin.math.ceil
import me.telranex.rpclient.R

enum class PromptTokenizerKind(@StringRes val labelRes: Int) {
    ModelAware(R.string.prompt_tokenizer_model_aware),
    Estimated(R.string.prompt_tokenizer_estimated),
    Conservative(R.string.prompt_tokenizer_conservative),
}

interface PromptTokenizer {
    val kind: PromptTokenizerKind
    fun count(text: String): Int
}

/**
 * Estimates tokens without a vocabulary: each CJK character counts as one token, other text as
 * one token per charsPerToken characters.
 */
private class CharRatioTokenizer(
    override val kind: PromptTokenizerKind,
    private val charsPerToken: Double,
) : PromptTokenizer {
    override fun count(text: String): Int {
        val cjk = text.count { Character.UnicodeScript.of(it.code) in CJK_SCRIPTS }
        return cjk + ceil((text.length - cjk) / charsPerToken).toInt()
    }
}

private val CJK_SCRIPTS = setOf(
    Character.UnicodeScript.HAN,
    Character.UnicodeScript.HIRAGANA,
    Character.UnicodeScript.KATAKANA,
    Character.UnicodeScript.HANGUL,
)

/**
 * Picks an estimate by model name: known families use their usual ratio, other named models the
 * plain 4-characters estimate, and an unknown (blank) model the conservative one.
 */
class PromptTokenizerRegistry {
    private val mFamilies = listOf(
        "claude" to 3.5, "gpt" to 4.0, "o1" to 4.0, "o3" to 4.0, "o4" to 4.0, "gemini" to 4.0,
        "deepseek" to 3.6, "qwen" to 3.6, "llama" to 3.8, "mistral" to 3.6,
    ).map { (family, ratio) -> family to CharRatioTokenizer(PromptTokenizerKind.ModelAware, ratio) }
    private val mEstimated = CharRatioTokenizer(PromptTokenizerKind.Estimated, 4.0)
    private val mConservative = CharRatioTokenizer(PromptTokenizerKind.Conservative, 3.0)

    fun tokenizerFor(model: String): PromptTokenizer {
        if (model.isBlank()) return mConservative
        // Provider prefixes such as "openai/gpt-4o" are skipped.
        val name = model.substringAfterLast('/').lowercase()
        return mFamilies.firstOrNull { name.startsWith(it.first) }?.second ?: mEstimated
    }
}
