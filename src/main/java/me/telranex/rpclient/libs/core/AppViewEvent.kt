/*
 * Defines the closed set of view events: starting an activity with optional extras, setting a
 * result, and showing a toast from text or a string resource.
 */
package me.telranex.rpclient.libs.core

import android.content.Intent
import android.os.Bundle
import androidx.annotation.StringRes

sealed class AppViewEvent : IViewEvent {
    data class StartActivity(
        val activity: Class<*>,
        val extras: Bundle? = null,
    ) : AppViewEvent()

    data class SetResult(
        val resultCode: Int,
        val intent: Intent? = null,
    ) : AppViewEvent()

    data class PopupToastMessage(val message: String) : AppViewEvent()
    data class PopupToastMessageByResId(@StringRes val message: Int) : AppViewEvent()
}
