/*
 * Base activity that collects its view model's one-shot events and handles the app-wide ones
 * itself: starting an activity with optional extras, setting a result, and showing a short toast.
 * Every other event is passed to onViewEvent, which subclasses override. Subclasses only need to
 * supply viewEventFlow.
 */
package me.telranex.rpclient.libs.core

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

/**
 * Collects the view model's one-shot events while started and handles the app-wide ones.
 */
abstract class CoreActivityWithEvent : CoreActivity() {
    abstract val viewEventFlow: SharedFlow<ViewEventWrapper>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleScope.launch {
            // Collection stops when the activity drops below STARTED and starts again on the next
            // start, so navigation and toasts are never handled while the activity is in the
            // background.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewEventFlow.collect { handleViewEvent(it.event) }
            }
        }
    }

    private fun handleViewEvent(event: IViewEvent) {
        // AppViewEvent cases are checked first, so a subclass cannot override them through
        // onViewEvent.
        when (event) {
            is AppViewEvent.StartActivity -> startActivity(
                Intent(this, event.activity).apply { event.extras?.let(::putExtras) },
            )
            is AppViewEvent.SetResult -> setResult(event.resultCode, event.intent)
            is AppViewEvent.PopupToastMessage -> Toast.makeText(this, event.message, Toast.LENGTH_SHORT).show()
            is AppViewEvent.PopupToastMessageByResId -> Toast.makeText(this, event.message, Toast.LENGTH_SHORT).show()
            else -> onViewEvent(event)
        }
    }

    /** Screen-specific events, everything that is not an [AppViewEvent]. */
    protected open fun onViewEvent(event: IViewEvent) {}
}
