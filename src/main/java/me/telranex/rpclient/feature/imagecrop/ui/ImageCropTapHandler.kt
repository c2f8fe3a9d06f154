/*
 * Handles double taps on the crop area by emitting a Transform intent that either undoes the
 * current zoom and offset or zooms in twofold.
 */
package me.telranex.rpclient.feature.imagecrop.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import me.telranex.rpclient.feature.imagecrop.presentation.ImageCropUiIntent
import me.telranex.rpclient.feature.imagecrop.presentation.ImageCropUiState

internal class ImageCropTapHandler(
  private val state: ImageCropUiState.Normal,
  private val emit: (ImageCropUiIntent) -> Unit,
) : PointerInputEventHandler {
  override suspend fun PointerInputScope.invoke() {
    if (state.saving) return
    detectTapGestures(
      onDoubleTap = {
        if (state.transform.zoom > 1.05f) {
          // Zoom above 1.05 counts as zoomed in: zoom 3 with offset (0.2, 0.1) emits (-0.2, -0.1,
          // 1/3).
          emit(
            ImageCropUiIntent.Transform(
              -state.transform.offsetX,
              -state.transform.offsetY,
              1f / state.transform.zoom,
            )
          )
        } else {
          // At or below 1.05, this emits a 2x zoom with no pan.
          emit(ImageCropUiIntent.Transform(0f, 0f, 2f))
        }
      }
    )
  }
}
