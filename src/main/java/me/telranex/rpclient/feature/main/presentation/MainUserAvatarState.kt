/*
 * Tells whether a user avatar is set. A Configured avatar may still hold no image.
 */
package me.telranex.rpclient.feature.main.presentation

import androidx.compose.ui.graphics.ImageBitmap

sealed class MainUserAvatarState {
    data object None : MainUserAvatarState()
    data class Configured(val image: ImageBitmap?) : MainUserAvatarState()
}
