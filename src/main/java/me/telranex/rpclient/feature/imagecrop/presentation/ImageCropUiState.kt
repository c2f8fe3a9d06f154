/*
 * Models the crop screen's states; Normal carries the loaded image, its transform, mask shape and
 * whether a save is running.
 */
package me.telranex.rpclient.feature.imagecrop.presentation

import androidx.compose.ui.graphics.ImageBitmap
import me.telranex.rpclient.feature.imagecrop.model.ImageCropTransform

internal sealed class ImageCropUiState {

    data object None : ImageCropUiState()

    data object Loading : ImageCropUiState()

    data class Normal(
        val image: ImageBitmap,
        val transform: ImageCropTransform,
        val maskShape: CropMaskShape = CropMaskShape.Squircle,
        val saving: Boolean = false,
    ) : ImageCropUiState()

    /**
     * Failed and Finished each keep the state they replaced, so it stays readable after the
     * switch.
     */
    data class Failed(val previous: ImageCropUiState) : ImageCropUiState()
    data class Finished(val previous: ImageCropUiState) : ImageCropUiState()
}
