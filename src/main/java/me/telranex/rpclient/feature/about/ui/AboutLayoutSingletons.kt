/*
 * Holds the fixed pieces of the About screen's Compose UI as composable lambdas stored on one
 * object: the app logo, a Google Play rate label, the content of a rate button and three link
 * rows. Each lambda is created once, so callers get the same instance on every recomposition. None
 * of them takes the screen state; text comes from string resources or a literal, and colors and
 * type come from MaterialTheme at the point where the lambda is invoked. A preview lambda renders
 * AboutLayout with sample state and empty callbacks.
 */
package me.telranex.rpclient.feature.about.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import me.telranex.rpclient.R
import me.telranex.rpclient.feature.about.presentation.AboutUiState

/**
 * Vals on an object are initialised once per process, so no lambda here captures anything from a
 * caller.
 */
internal object AboutLayoutSingletons {
    /**
     * Fills whatever space the caller gives and centres a fixed-size logo inside it. With
     * propagateMinConstraints false, the parent's minimum size is not forced onto the Image, so
     * the logo stays 80 dp.
     */
    internal val appLogo: @Composable () -> Unit = {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Companion.Center,
            propagateMinConstraints = false
        ) {
            // The content description uses the app name, so accessibility services announce the
            // logo as the app. Clipping comes after size, so the 20 dp corners round an 80 dp
            // square.
            Image(
                painter = painterResource(R.drawable.app_logo),
                contentDescription = stringResource(R.string.app_name),
                modifier = Modifier.size(80.dp).clip(RoundedCornerShape(20.dp))
            )
        }
    }

    /**
     * Supplies only padded bold primary-colored text and no background or click handling, so any
     * container look must come from the caller.
     */
    internal val googlePlayBadge: @Composable () -> Unit = {
        Text(
            text =
                stringResource(
                    R.string.rate_on_google_play
                ),
            modifier =
                Modifier.padding(
                    horizontal =
                        8.dp,
                    vertical =
                        2.dp
                ),
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Companion.Bold,
            style = MaterialTheme.typography.labelSmall
        )
    }

    /**
     * The RowScope receiver matches the content slot of Material 3 buttons, so the lambda can be
     * passed directly as a button's content.
     */
    internal val rateButtonContent: @Composable RowScope.() -> Unit = {
        Row(
            verticalAlignment = Alignment.Companion.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            Text(
                text =
                    stringResource(
                        R.string.rate_card_action
                    ),
                fontWeight = FontWeight.Companion.Bold,
                style = MaterialTheme.typography.labelLarge
            )
            // Passing no tint leaves the icon on the surrounding content color, which inside a
            // button is the button's content color. A null description marks the arrow as
            // decorative next to the label.
            Icon(
                Icons.AutoMirrored.Rounded.KeyboardArrowRight,
                null,
                Modifier.size(18.dp)
            )
        }
    }

    /**
     * Text and arrow are spaced 4 dp apart. The row defines no click handling, so the caller must
     * provide it.
     */
    internal val feedbackLink: @Composable () -> Unit = {
        Row(
            verticalAlignment = Alignment.Companion.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            Text(
                text =
                    stringResource(
                        R.string.feedback_github_issues
                    ),
                color =
                    MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.bodySmall
            )
            // The arrow is tinted onSurfaceVariant at half alpha. The auto-mirrored icon flips in
            // right-to-left layouts.
            Icon(
                Icons.AutoMirrored.Rounded.KeyboardArrowRight,
                null,
                Modifier.size(16.dp),
                MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f)
            )
        }
    }

    internal val repositoryLink: @Composable () -> Unit = {
        Row(
            verticalAlignment = Alignment.Companion.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            Text(
                text =
                    stringResource(
                        R.string.visit_repo
                    ),
                color =
                    MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.bodySmall
            )
            Icon(
                Icons.AutoMirrored.Rounded.KeyboardArrowRight,
                null,
                Modifier.size(16.dp),
                MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f)
            )
        }
    }

    internal val licenseLink: @Composable () -> Unit = {
        Row(
            verticalAlignment = Alignment.Companion.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // This literal is not a string resource, so it shows unchanged in every locale.
            Text(
                text = "MIT",
                color =
                    MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.bodySmall
            )
            Icon(
                Icons.AutoMirrored.Rounded.KeyboardArrowRight,
                null,
                Modifier.size(16.dp),
                MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f)
            )
        }
    }

    // Preview content: sample state and no-op callbacks
    internal val previewContent: @Composable () -> Unit = {
        AboutLayout(
            AboutUiState(
                "2026.2.2",
                "https://github.com/example-dev/RPClient",
                "example-dev/RPClient",
                "developer@example.com",
                "https://github.com/example-dev/RPClient/issues"
            ),
            {},
            {},
            {},
            {},
            {}
        )
    }
}
