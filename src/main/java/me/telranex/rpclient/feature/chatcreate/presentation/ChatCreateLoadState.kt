/*
 * Three singleton progress states, so a when over all three needs no else branch.
 */
package me.telranex.rpclient.feature.chatcreate.presentation

sealed class ChatCreateLoadState {
    data object None : ChatCreateLoadState()
    data object Loading : ChatCreateLoadState()
    data object Creating : ChatCreateLoadState()
}
