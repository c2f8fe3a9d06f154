/*
 * Names the two tabs of the summary settings screen.
 */
package me.telranex.rpclient.feature.main.presentation

enum class MainSummarySettingsTab {
    General,
    Conversation
}
