/*
 * Lists every action the provider list screen can send to its view model. Provider ids travel as
 * strings.
 */
package me.telranex.rpclient.feature.llmproviderlist.presentation

sealed class LLMProviderListUiIntent {
    data object Init : LLMProviderListUiIntent()

    /** Back on screen, e.g. after the editor closed: reload. */
    data object Resume : LLMProviderListUiIntent()
    data object Back : LLMProviderListUiIntent()
    data object CreateProvider : LLMProviderListUiIntent()
    data class EditProvider(val providerId: String) : LLMProviderListUiIntent()
    data class ToggleProviderEnabled(val providerId: String, val enabled: Boolean) : LLMProviderListUiIntent()
    data class ShowDeleteProviderDialog(val providerId: String) : LLMProviderListUiIntent()
    /**
     * This intent carries no id, because its target is taken from the delete dialog held in state.
     */
    data object ConfirmDeleteProvider : LLMProviderListUiIntent()
    data object DismissDialog : LLMProviderListUiIntent()
}
