/*
 * Describes the main screen: nothing yet, a full Normal screen with page, home, settings and
 * dialog parts, or Finished wrapping the prior state.
 */
package me.telranex.rpclient.feature.main.presentation

sealed class MainUiState {
    data object None : MainUiState()

    data class Finished(
        val previous: MainUiState
    ) : MainUiState()

    data class Normal(
        val selectedPage: MainPage = MainPage.Home,
        val homeState: MainHomeState,
        val settingsState: MainSettingsState,
        val dialogState: MainDialogState = MainDialogState.None
    ) : MainUiState()

    companion object {
        fun finished(previous: MainUiState): MainUiState {
            // An already Finished state is returned as it is, so repeated calls never nest one
            // Finished inside another.
            return if (previous is Finished) previous else Finished(previous)
        }
    }
}
