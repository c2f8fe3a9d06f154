/*
 * Holds the summary settings form: the chosen provider and the list to pick from, the auto-summary
 * switch, its counts and limits, the injection choice, and which tab is shown.
 */
package me.telranex.rpclient.feature.main.presentation

import me.telranex.rpclient.feature.main.model.MainProviderItem

data class MainSummarySettingsState(
    val selectedProviderId: Long = 0L,
    val providers: List<MainProviderItem> = emptyList(),
    val autoSummaryEnabled: Boolean,
    val triggerMessageCount: Int,
    val wordsLimit: Int,
    val maxMessagesPerRequest: Int,
    val responseTokens: Int,
    val injectionState: MainSummaryInjectionState,
    val selectedTab: MainSummarySettingsTab = MainSummarySettingsTab.General
)
