package me.telranex.rpclient.libs.core

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * MVI base: one state flow of S, intents of I handled by [handleIntent], one-shot events.
 */
abstract class CoreViewModel<S, I>(initialState: S) : ViewModel() {
    private val mUiStateFlow = MutableStateFlow(initialState)
    val uiStateFlow: StateFlow<S> = mUiStateFlow

    private val mViewEventFlow = MutableSharedFlow<ViewEventWrapper>(extraBufferCapacity = 16)
    val viewEventFlow: SharedFlow<ViewEventWrapper> = mViewEventFlow

    fun emit(intent: I) {
        handleIntent(intent)
    }

    /** Replaces the state. */
    fun setup(state: S) {
        mUiStateFlow.value = state
    }

    fun tryEmit(event: IViewEvent) {
        mViewEventFlow.tryEmit(ViewEventWrapper(event))
    }

    /** Runs the task's block in its context; a failure restores the task's state. */
    protected fun launch(task: AsyncTask<S>) {
        viewModelScope.launch(task.context) {
            runCatching { task.block(this) }.onFailure { setup(task.restoreState) }
        }
    }

    protected abstract fun handleIntent(intent: I)
}
