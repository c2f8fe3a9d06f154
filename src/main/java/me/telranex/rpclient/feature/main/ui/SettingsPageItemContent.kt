package me.telranex.rpclient.feature.main.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.remember
import me.telranex.rpclient.feature.main.model.MainProviderItem
import me.telranex.rpclient.feature.main.presentation.MainProviderSettingsState
import me.telranex.rpclient.feature.main.presentation.MainUiIntent

/**
 * Shows one card per provider; the card of the selected provider is marked,
 * and tapping a card selects that provider.
 */
internal fun LazyListScope.settingsPageItemContent(
    items: List<MainProviderItem>,
    providerState: MainProviderSettingsState,
    emit: (MainUiIntent) -> Unit,
) {
    // providerState must be Available here, or the cast throws. Remember keeps one click lambda
    // per emit and provider across recompositions.
    items(items) { provider ->
        ProviderCard(
            provider,
            provider.id == (providerState as MainProviderSettingsState.Available).selectedProviderId,
            remember(emit, provider) { { emit(MainUiIntent.SelectProvider(provider.id)) } },
        )
    }
}
