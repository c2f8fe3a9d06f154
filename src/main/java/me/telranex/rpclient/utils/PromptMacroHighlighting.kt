/*
 * Colours prompt text in a Compose field without changing the text. A palette is derived from the
 * Material colour scheme, and a cached transformation is built for it. filter styles macro spans
 * first, then regex tokens, skipping any token that starts inside a macro.
 */
package me.telranex.rpclient.utils

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

@Composable
fun rememberPromptMacroVisualTransformation(
    colors: PromptHighlightColors = rememberDefaultPromptHighlightColors(),
): VisualTransformation {
    // The key is a data class, so an equal palette held in a new instance reuses the cached
    // transformation.
    return remember(colors) { PromptMacroVisualTransformation(colors) }
}

@Composable
fun rememberDefaultPromptHighlightColors(): PromptHighlightColors {
    val scheme = MaterialTheme.colorScheme
    // Recomputed only when one of the three scheme colours used here changes.
    return remember(
        scheme.primary,
        scheme.tertiary,
        scheme.secondary,
    ) {
        PromptHighlightColors(
            macroColor = scheme.primary,
            macroBackground = scheme.primary.copy(alpha = 0.12f),
            commentColor = scheme.tertiary,
            commentBackground = scheme.tertiary.copy(alpha = 0.10f),
            regexColor = scheme.secondary,
        )
    }
}

data class PromptHighlightColors(
    val macroColor: Color,
    val macroBackground: Color,
    val commentColor: Color,
    val commentBackground: Color,
    val regexColor: Color,
)

/**
 * The lazy match with DOT_MATCHES_ALL splits "{{a}} {{b}}" into two spans and lets a macro cross
 * line breaks.
 */
private val MACRO_REGEX = Regex("\\{\\{.*?\\}\\}", RegexOption.DOT_MATCHES_ALL)
/**
 * Matches a slash-delimited token on one line with optional trailing flag letters; it must not
 * follow a word character, slash or colon, nor open with slash, star or whitespace.
 */
private val REGEX_TOKEN_REGEX = Regex("(?<![\\w/:])/(?![/*\\s])(?:\\\\.|[^/\\n\\\\])+/[dgimsuy]*(?!\\w)")

/**
 * Colours `{{macro}}`s, `{{// comments}}` and `/regex/flags` tokens outside macros; the text itself
 * is unchanged, so offsets map one to one.
 */
class PromptMacroVisualTransformation(private val colors: PromptHighlightColors) : VisualTransformation {
    override fun filter(text: AnnotatedString): TransformedText {
        val macros = MACRO_REGEX.findAll(text.text).map { it.range }.toList()
        val styled = buildAnnotatedString {
            append(text)
            macros.forEach { range ->
                val comment = text.text.startsWith("{{//", range.first)
                val style = if (comment) {
                    SpanStyle(color = colors.commentColor, background = colors.commentBackground)
                } else {
                    SpanStyle(color = colors.macroColor, background = colors.macroBackground)
                }
                // IntRange is inclusive but the end of addStyle is exclusive, so a macro at 0..4
                // is styled from 0 to 5.
                addStyle(style, range.first, range.last + 1)
            }
            REGEX_TOKEN_REGEX.findAll(text.text)
                .filter { token -> macros.none { token.range.first in it } }
                .forEach { addStyle(SpanStyle(color = colors.regexColor), it.range.first, it.range.last + 1) }
        }
        return TransformedText(styled, OffsetMapping.Identity)
    }
}
