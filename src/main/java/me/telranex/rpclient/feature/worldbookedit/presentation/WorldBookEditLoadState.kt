/*
 * Holds one phase at a time, Loading, Saving, Deleting or None, so an exhaustive when over it must
 * handle all four.
 */
package me.telranex.rpclient.feature.worldbookedit.presentation

sealed class WorldBookEditLoadState {
    data object Loading : WorldBookEditLoadState()
    data object Saving : WorldBookEditLoadState()
    data object Deleting : WorldBookEditLoadState()
    data object None : WorldBookEditLoadState()
}
