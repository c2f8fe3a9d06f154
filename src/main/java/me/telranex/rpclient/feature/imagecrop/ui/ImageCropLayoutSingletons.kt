/*
 * Keeps the crop layout's fixed composable lambdas as object properties, so the same instances are
 * reused wherever they are passed.
 */
package me.telranex.rpclient.feature.imagecrop.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import me.telranex.rpclient.R
import me.telranex.rpclient.feature.imagecrop.presentation.ImageCropUiState

/**
 * Composable lambdas shared by the image crop layout.
 */
internal object ImageCropLayoutSingletons {
  /**
   * The tint is fixed white whatever the theme, and the description comes from string resources.
   */
  val navigationIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
      contentDescription = stringResource(R.string.back),
      tint = Color.White,
    )
  }

  /**
   * The RowScope receiver lets this fill a Row-based content slot.
   */
  val cancelButtonContent: @Composable RowScope.() -> Unit = {
    Text(
      text = stringResource(R.string.cancel),
      fontWeight = FontWeight.Medium,
    )
  }

  /**
   * Renders the layout as Failed wrapping Loading, with an empty trailing lambda.
   */
  val previewContent: @Composable () -> Unit = {
    ImageCropLayout(ImageCropUiState.Failed(ImageCropUiState.Loading)) {}
  }
}
