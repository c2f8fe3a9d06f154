/*
 * Loads an image, tracks its zoom, pan and mask shape as the user adjusts the crop, and on save
 * renders the masked square to a PNG stored through FileRepository. handleIntent reads the current
 * state and acts on transforms, shape changes and saves only while the state is Normal and not
 * saving. Loading and saving run as AsyncTask on Dispatchers.IO, each given a Failed state that
 * holds the state it started from.
 */
package me.telranex.rpclient.feature.imagecrop

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.net.Uri
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.asImageBitmap
import java.io.ByteArrayOutputStream
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import me.telranex.rpclient.feature.imagecrop.model.ImageCropTransform
import me.telranex.rpclient.feature.imagecrop.presentation.ImageCropUiIntent
import me.telranex.rpclient.feature.imagecrop.presentation.ImageCropUiState
import me.telranex.rpclient.feature.imagecrop.presentation.ImageCropViewEvent
import me.telranex.rpclient.libs.core.AsyncTask
import me.telranex.rpclient.libs.core.CoreViewModel
import me.telranex.rpclient.libs.room.repository.FileRepository
import me.telranex.rpclient.libs.utils.decodeSampledBitmap
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

internal class ImageCropViewModel :
    CoreViewModel<ImageCropUiState, ImageCropUiIntent>(ImageCropUiState.None),
    KoinComponent {
    private val mContext: Context by inject()
    private val mFileRepository: FileRepository by inject()

    override fun handleIntent(intent: ImageCropUiIntent) {
        val state = uiStateFlow.value
        when (intent) {
            // Init comes again after a configuration change; the image is loaded once.
            is ImageCropUiIntent.Init -> if (state == ImageCropUiState.None) load(intent.uri)
            is ImageCropUiIntent.Transform ->
                if (state is ImageCropUiState.Normal && !state.saving) setup(state.copy(transform = transformed(state, intent)))
            is ImageCropUiIntent.SelectMaskShape ->
                if (state is ImageCropUiState.Normal && !state.saving) setup(state.copy(maskShape = intent.shape))
            // The saving flag blocks a second Save while one runs.
            ImageCropUiIntent.Save -> if (state is ImageCropUiState.Normal && !state.saving) save(state)
            // Cancel works from any state and keeps the previous one inside Finished.
            ImageCropUiIntent.Cancel -> setup(ImageCropUiState.Finished(state))
        }
    }

    private fun load(uri: Uri) {
        setup(ImageCropUiState.Loading)
        launch(AsyncTask(Dispatchers.IO, ImageCropUiState.Failed(ImageCropUiState.Loading)) {
            // checkNotNull turns a failed decode into an exception inside the task instead of a
            // null bitmap.
            val bitmap = checkNotNull(decodeSampledBitmap(SOURCE_SIDE) { mContext.contentResolver.openInputStream(uri) })
            setup(ImageCropUiState.Normal(bitmap.asImageBitmap(), ImageCropTransform()))
        })
    }

    // Zoom stays in 1..MAX_ZOOM and the offsets keep the image over the whole square.
    private fun transformed(state: ImageCropUiState.Normal, intent: ImageCropUiIntent.Transform): ImageCropTransform {
        // Example: zoom 1.5 times a pinch of 8 gives 12, which is clamped to 8; a pinch that would
        // go below 1 stops at 1.
        val zoom = (state.transform.zoom * intent.zoom).coerceIn(1f, MAX_ZOOM)
        // At zoom 1 the shorter edge spans exactly one square side. Example: a 2000x1000 image at
        // zoom 1 gives cover 0.001, so it is 2 sides wide and 1 high. limitX is then 0.5 and
        // limitY 0: it can slide half a side sideways but not vertically.
        val cover = zoom / min(state.image.width, state.image.height)
        val limitX = (state.image.width * cover - 1f) / 2f
        val limitY = (state.image.height * cover - 1f) / 2f
        return ImageCropTransform(
            zoom,
            (state.transform.offsetX + intent.panX).coerceIn(-limitX, limitX),
            (state.transform.offsetY + intent.panY).coerceIn(-limitY, limitY),
        )
    }

    private fun save(state: ImageCropUiState.Normal) {
        setup(state.copy(saving = true))
        launch(AsyncTask(Dispatchers.IO, ImageCropUiState.Failed(state)) {
            // PNG keeps the transparent corners outside the mask, and the quality value 100 is
            // ignored for this lossless format.
            val bytes = ByteArrayOutputStream().also { crop(state).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
            // The uuid goes out as a one-off event. saving stays true afterwards, so no further
            // edits or saves are taken.
            tryEmit(ImageCropViewEvent.FinishWithResult(mFileRepository.saveFile(bytes, "image/png")))
        })
    }

    // Draws what the square shows at OUTPUT_SIDE pixels; outside the mask stays transparent.
    private fun crop(state: ImageCropUiState.Normal): Bitmap {
        val source = state.image.asAndroidBitmap()
        val side = OUTPUT_SIDE.toFloat()
        // Example: Squircle's 28 percent of 512 gives a radius of about 143 px, and Circle's 50
        // percent gives 256, a full circle.
        val radius = side * state.maskShape.cornerPercent / 100f
        // Uses the same mapping as the on-screen canvas, with OUTPUT_SIDE in place of the view
        // width, so the file matches what the square showed.
        val scale = side / min(source.width, source.height) * state.transform.zoom
        return Bitmap.createBitmap(OUTPUT_SIDE, OUTPUT_SIDE, Bitmap.Config.ARGB_8888).also {
            Canvas(it).apply {
                clipPath(Path().apply { addRoundRect(0f, 0f, side, side, radius, radius, Path.Direction.CW) })
                // The order matters: move to the image centre's position, then scale, then draw
                // centred on the origin. Scaling before translating would scale the offset too.
                translate(side * (0.5f + state.transform.offsetX), side * (0.5f + state.transform.offsetY))
                scale(scale, scale)
                drawBitmap(source, -source.width / 2f, -source.height / 2f, Paint(Paint.FILTER_BITMAP_FLAG))
            }
        }
    }

    private companion object {
        /**
         * SOURCE_SIDE is passed to decodeSampledBitmap on load, OUTPUT_SIDE is the saved image's
         * side in pixels, and MAX_ZOOM caps the zoom factor.
         */
        const val SOURCE_SIDE = 2048
        const val OUTPUT_SIDE = 512
        const val MAX_ZOOM = 8f
    }
}
