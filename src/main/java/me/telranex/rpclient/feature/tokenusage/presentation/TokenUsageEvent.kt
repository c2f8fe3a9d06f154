/*
 * Screen events: Load gathers the usage, and Back closes the screen.
 */
package me.telranex.rpclient.feature.tokenusage.presentation

sealed class TokenUsageEvent {
    data object Load : TokenUsageEvent()
    data object Back : TokenUsageEvent()
}
