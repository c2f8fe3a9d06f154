/*
 * Three singleton states in a sealed hierarchy, so a `when` over them can be exhaustive without an
 * `else` branch.
 */
package me.telranex.rpclient.feature.groupchatcreate.presentation

sealed class GroupChatCreateLoadState {
    data object None : GroupChatCreateLoadState()
    data object Loading : GroupChatCreateLoadState()
    data object Creating : GroupChatCreateLoadState()
}
