package me.telranex.rpclient.feature.main.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color

internal object MaterialThemeLike {
    /**
     * Must be read during composition, and the getter adds no group of its own.
     */
    val background: Color
        @ReadOnlyComposable
        @Composable
        get() = MaterialTheme.colorScheme.background
}
