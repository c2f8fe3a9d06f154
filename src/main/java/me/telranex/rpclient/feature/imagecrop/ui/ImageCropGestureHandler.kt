/*
 * Turns pan and zoom gestures into Transform intents, with pan scaled to fractions of the crop
 * side; centroid and rotation are dropped.
 */
package me.telranex.rpclient.feature.imagecrop.ui

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import me.telranex.rpclient.feature.imagecrop.presentation.ImageCropUiIntent
import me.telranex.rpclient.feature.imagecrop.presentation.ImageCropUiState

internal class ImageCropGestureHandler(
  private val state: ImageCropUiState.Normal,
  private val cropSidePx: Float,
  private val emit: (ImageCropUiIntent) -> Unit,
) : PointerInputEventHandler {
  override suspend fun PointerInputScope.invoke() {
    // State is captured at construction, so saving is checked once, when detection starts.
    if (state.saving) return
    detectTransformGestures { centroid, pan, zoom, rotation ->
      if (cropSidePx > 0f) {
        // A 50 px drag on a 500 px side emits 0.1.
        emit(
          ImageCropUiIntent.Transform(
            pan.x / cropSidePx,
            pan.y / cropSidePx,
            zoom,
          )
        )
      }
    }
  }
}
