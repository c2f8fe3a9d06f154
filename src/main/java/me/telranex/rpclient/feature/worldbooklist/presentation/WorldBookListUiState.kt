/*
 * The screen states: None draws nothing, Normal holds the rows and a loading flag, and Finished
 * wraps the state that was drawn before it.
 */
package me.telranex.rpclient.feature.worldbooklist.presentation

import me.telranex.rpclient.feature.worldbooklist.model.WorldBookListItem

sealed class WorldBookListUiState {
    data object None : WorldBookListUiState()

    data class Normal(
        val items: List<WorldBookListItem>,
        val loading: Boolean = false,
    ) : WorldBookListUiState()

    data class Finished(val previous: WorldBookListUiState) : WorldBookListUiState()
}
