package me.telranex.rpclient.feature.imagecrop.presentation

import android.net.Uri

internal sealed class ImageCropUiIntent {
    data class Init(val uri: Uri) : ImageCropUiIntent()

    /**
     * Relative change: the pan (fractions of the crop side) is added, the zoom factor multiplied.
     */
    data class Transform(val panX: Float, val panY: Float, val zoom: Float) : ImageCropUiIntent()
    data class SelectMaskShape(val shape: CropMaskShape) : ImageCropUiIntent()
    data object Save : ImageCropUiIntent()
    data object Cancel : ImageCropUiIntent()
}
