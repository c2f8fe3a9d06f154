package me.telranex.rpclient.utils

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.text.input.VisualTransformation

@Composable
fun rememberPromptMacroVisualTransformation(
    colors: PromptHighlightColors = rememberDefaultPromptHighlightColors(),
): VisualTransformation {
    // A new colors value rebuilds the transformation; recompositions otherwise reuse one instance.
    return remember(colors) { PromptMacroVisualTransformation(colors) }
}

@Composable
fun rememberDefaultPromptHighlightColors(): PromptHighlightColors {
    val scheme = MaterialTheme.colorScheme
    // Keyed only on the three roles read below; other theme changes keep the cached colors.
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
