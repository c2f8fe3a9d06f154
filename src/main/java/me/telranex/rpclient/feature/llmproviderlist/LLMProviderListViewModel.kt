/*
 * Turns provider-list intents into state changes and one-off view events. It loads providers from
 * the repository into a Normal state, starts the editor activity with or without a provider id,
 * toggles and deletes providers, and drives the delete confirmation dialog. Repository calls run
 * inside async. Each branch that writes stored providers ends with reload, so the list is read
 * back from storage rather than patched in place.
 */
package me.telranex.rpclient.feature.llmproviderlist

import androidx.core.os.bundleOf
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import me.telranex.rpclient.R
import me.telranex.rpclient.feature.llmprovideredit.LLMProviderEditActivity
import me.telranex.rpclient.feature.llmproviderlist.model.LLMProviderListItem
import me.telranex.rpclient.feature.llmproviderlist.presentation.LLMProviderDeleteDialogState
import me.telranex.rpclient.feature.llmproviderlist.presentation.LLMProviderListUiIntent
import me.telranex.rpclient.feature.llmproviderlist.presentation.LLMProviderListUiState
import me.telranex.rpclient.libs.core.AppViewEvent
import me.telranex.rpclient.libs.core.AsyncTask
import me.telranex.rpclient.libs.core.CoreViewModel
import me.telranex.rpclient.libs.room.repository.LLMRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class LLMProviderListViewModel :
    CoreViewModel<LLMProviderListUiState, LLMProviderListUiIntent>(LLMProviderListUiState.None),
    KoinComponent {
    private val mLLMRepository: LLMRepository by inject()

    override fun handleIntent(intent: LLMProviderListUiIntent) {
        // This snapshot is taken when the intent arrives, and the branches below that copy state
        // build their new state from it.
        val state = uiStateFlow.value
        when (intent) {
            LLMProviderListUiIntent.Init -> load()
            // Before the first load finishes there is nothing to refresh.
            LLMProviderListUiIntent.Resume -> if (state is LLMProviderListUiState.Normal) load()
            // Finished keeps the prior state as previous, and the activity watches for Finished
            // and calls finish.
            LLMProviderListUiIntent.Back -> setup(LLMProviderListUiState.Finished(state))
            LLMProviderListUiIntent.CreateProvider -> tryEmit(AppViewEvent.StartActivity(LLMProviderEditActivity::class.java))
            is LLMProviderListUiIntent.EditProvider -> tryEmit(
                AppViewEvent.StartActivity(
                    LLMProviderEditActivity::class.java,
                    bundleOf(LLMProviderEditActivity.EXTRA_PROVIDER_ID to intent.providerId.toLong()),
                ),
            )
            is LLMProviderListUiIntent.ToggleProviderEnabled -> async {
                // Intent ids arrive as strings, and toLong throws NumberFormatException if an id
                // is not numeric.
                mLLMRepository.setProviderEnabled(intent.providerId.toLong(), intent.enabled)
                reload()
            }
            is LLMProviderListUiIntent.ShowDeleteProviderDialog -> if (state is LLMProviderListUiState.Normal) async {
                val id = intent.providerId.toLong()
                // The dialog opens only after the count of characters bound to this provider has
                // been read. Outside Normal the request is ignored.
                setup(state.copy(deleteDialog = LLMProviderDeleteDialogState(id, mLLMRepository.countCharactersBoundToProvider(id))))
            }
            LLMProviderListUiIntent.ConfirmDeleteProvider -> {
                val dialog = (state as? LLMProviderListUiState.Normal)?.deleteDialog ?: return
                // The dialog is closed before the delete starts, so a second confirm finds no
                // dialog and returns early.
                setup(state.copy(deleteDialog = null))
                async {
                    mLLMRepository.deleteProvider(dialog.providerId)
                    tryEmit(AppViewEvent.PopupToastMessageByResId(R.string.model_config_deleted))
                    reload()
                }
            }
            LLMProviderListUiIntent.DismissDialog -> if (state is LLMProviderListUiState.Normal) setup(state.copy(deleteDialog = null))
        }
    }

    private fun load() = async { reload() }

    private suspend fun reload() {
        val providers = mLLMRepository.getAllProviders().map {
            LLMProviderListItem(it.id, it.name, it.providerType, it.model, it.baseUrl, it.isEnabled)
        }
        setup(LLMProviderListUiState.Normal(providers))
    }

    /**
     * Each task is built with the state current at launch and an empty coroutine context, then
     * passed to launch.
     */
    private fun async(block: suspend CoroutineScope.() -> Unit) =
        launch(AsyncTask(EmptyCoroutineContext, uiStateFlow.value, block))
}
