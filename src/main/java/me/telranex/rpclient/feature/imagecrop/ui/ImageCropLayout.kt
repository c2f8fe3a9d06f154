/*
 * Draws the crop screen on black. Normal shows a crop square with mask-shape chips, Failed shows
 * an error text, and any other state shows a spinner. Cancel always shows, and Save only in
 * Normal. Actions go out through emit, and the view model's next state comes back here. CropArea
 * draws the image with a dimmed mask and attaches gesture and tap handlers that report through
 * emit.
 */
package me.telranex.rpclient.feature.imagecrop.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.addOutline
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import kotlin.math.min
import kotlin.math.roundToInt
import me.telranex.rpclient.R
import me.telranex.rpclient.feature.imagecrop.presentation.CropMaskShape
import me.telranex.rpclient.feature.imagecrop.presentation.ImageCropUiIntent
import me.telranex.rpclient.feature.imagecrop.presentation.ImageCropUiState

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ImageCropLayout(state: ImageCropUiState, emit: (ImageCropUiIntent) -> Unit) {
    Scaffold(
        containerColor = Color.Black,
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.image_crop_title), color = Color.White) },
                navigationIcon = {
                    IconButton(onClick = { emit(ImageCropUiIntent.Cancel) }, content = ImageCropLayoutSingletons.navigationIcon)
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Black),
            )
        },
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Failed picks its message from the state it came from: a Normal previous state means
            // saving failed, and anything else means loading failed.
            when (state) {
                is ImageCropUiState.Normal -> {
                    CropArea(state, emit)
                    Text(stringResource(R.string.image_crop_helper), color = Color.LightGray)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        CropMaskShape.entries.forEach { shape ->
                            FilterChip(
                                selected = shape == state.maskShape,
                                onClick = { emit(ImageCropUiIntent.SelectMaskShape(shape)) },
                                label = {
                                    Text(
                                        stringResource(
                                            if (shape == CropMaskShape.Circle) R.string.image_crop_shape_circle else R.string.image_crop_shape_squircle,
                                        ),
                                    )
                                },
                            )
                        }
                    }
                }
                is ImageCropUiState.Failed -> Text(
                    stringResource(if (state.previous is ImageCropUiState.Normal) R.string.image_crop_save_failed else R.string.image_crop_load_failed),
                    color = Color.White,
                )
                else -> CircularProgressIndicator()
            }
            // The weighted spacer pushes the button row to the bottom of the column.
            Spacer(Modifier.weight(1f))
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End)) {
                TextButton(onClick = { emit(ImageCropUiIntent.Cancel) }, content = ImageCropLayoutSingletons.cancelButtonContent)
                if (state is ImageCropUiState.Normal) {
                    // Save stays visible but is disabled while saving, and its label switches to
                    // the saving text.
                    Button(onClick = { emit(ImageCropUiIntent.Save) }, enabled = !state.saving) {
                        Text(stringResource(if (state.saving) R.string.saving else R.string.save))
                    }
                }
            }
        }
    }
}

// The image covers the square at zoom 1; the area outside the mask is dimmed.
@Composable
private fun CropArea(state: ImageCropUiState.Normal, emit: (ImageCropUiIntent) -> Unit) {
    // Holds the canvas width in pixels and is 0 until the first measure. It is passed to the
    // gesture handler, and a new value restarts that handler.
    var side by remember { mutableFloatStateOf(0f) }
    // The same cornerPercent drives this outline and the clip in the saved file, so both show the
    // same shape.
    val mask = RoundedCornerShape(percent = state.maskShape.cornerPercent)
    // The gesture detector is keyed on saving only, so a pan in progress is not restarted by the
    // states it produces.
    Canvas(
        Modifier.fillMaxWidth().aspectRatio(1f).clipToBounds()
            .onSizeChanged { side = it.width.toFloat() }
            .pointerInput(state.saving, side, ImageCropGestureHandler(state, side, emit))
            .pointerInput(state, ImageCropTapHandler(state, emit)),
    ) {
        val transform = state.transform
        // Example: a 400 px canvas and a 2000x1000 image at zoom 1 give scale 0.4, so the image is
        // drawn 800x400 with its shorter edge filling the square.
        val scale = size.width / min(state.image.width, state.image.height) * transform.zoom
        val width = state.image.width * scale
        val height = state.image.height * scale
        // Puts the image centre at the offset from the square's centre, then shifts back by half
        // the drawn size; offsetX 0.25 on 400 px moves it 100 px right.
        drawImage(
            state.image,
            dstOffset = IntOffset(
                (size.width * (0.5f + transform.offsetX) - width / 2).roundToInt(),
                (size.height * (0.5f + transform.offsetY) - height / 2).roundToInt(),
            ),
            dstSize = IntSize(width.roundToInt(), height.roundToInt()),
        )
        val outline = Path().apply { addOutline(mask.createOutline(size, layoutDirection, this@Canvas)) }
        // Difference paints only outside the mask outline, so the crop area stays clear while the
        // rest is darkened at 60 percent.
        clipPath(outline, ClipOp.Difference) { drawRect(Color.Black.copy(alpha = 0.6f)) }
    }
}
