package me.telranex.rpclient.feature.imagecrop.model

/**
 * zoom is a factor over the size that just covers the crop square; offsetX/offsetY move the image
 * centre from the square's centre, in fractions of the square's side.
 */
data class ImageCropTransform(
    val zoom: Float = 1f,
    val offsetX: Float = 0f,
    val offsetY: Float = 0f,
)
