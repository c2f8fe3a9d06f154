/*
 * Top-level composable lambdas for the world book entry edit screen: a loading item and its row
 * content, three icons, two text labels and a preview. Each is stored as a val, so it is built
 * once and every reader gets the same lambda instance. The preview builds a fixed Normal state and
 * passes it to WorldBookEntryEditLayout.
 */
package me.telranex.rpclient.feature.worldbookentryedit.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import me.telranex.rpclient.R
import me.telranex.rpclient.feature.worldbookentryedit.model.WorldBookEntryEditForm
import me.telranex.rpclient.feature.worldbookentryedit.presentation.WorldBookEntryEditMode
import me.telranex.rpclient.feature.worldbookentryedit.presentation.WorldBookEntryEditUiState

/**
 * The LazyItemScope receiver lets this be used as lazy list item content; the receiver goes unused
 * and only LoadingPanel is shown.
 */
internal val loadingItem: @Composable (LazyItemScope.() -> Unit) =
    @Composable {
        LoadingPanel()
    }

/**
 * The row fills the width, keeps 12 dp between the spinner and the text, and centers both
 * vertically so the label lines up with the spinner.
 */
internal val loadingPanelContent: @Composable (ColumnScope.() -> Unit) =
    @Composable {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // No progress value is given, so the spinner is indeterminate.
            CircularProgressIndicator()
            Text(stringResource(R.string.loading))
        }
    }

/**
 * Unlike the check icons, this one has a localized content description, so accessibility services
 * announce it.
 */
internal val deleteIcon: @Composable (() -> Unit) =
    @Composable {
        Icon(
            imageVector = Icons.Rounded.Delete,
            contentDescription = stringResource(R.string.delete),
        )
    }

/**
 * A null content description marks the icon as decorative, and its size follows the filter chip
 * icon size.
 */
internal val logicCheckIcon: @Composable (() -> Unit) =
    @Composable {
        Icon(
            imageVector = Icons.Rounded.Check,
            contentDescription = null,
            modifier = Modifier.size(FilterChipDefaults.IconSize),
        )
    }

/**
 * This draws the same icon as logicCheckIcon, but the two values are separate, so editing one
 * leaves the other as it is.
 */
internal val roleCheckIcon: @Composable (() -> Unit) =
    @Composable {
        Icon(
            imageVector = Icons.Rounded.Check,
            contentDescription = null,
            modifier = Modifier.size(FilterChipDefaults.IconSize),
        )
    }

internal val positionLabel: @Composable (() -> Unit) =
    @Composable {
        Text(stringResource(R.string.entry_position))
    }

/**
 * The RowScope receiver fits the content slot of a Material 3 button.
 */
internal val cancelButtonContent: @Composable (RowScope.() -> Unit) =
    @Composable {
        Text(stringResource(R.string.cancel))
    }

// Renders the layout with a sample entry and a no-op event handler.
internal val previewLayout: @Composable (() -> Unit) =
    @Composable {
        // The form has two primary keys, one secondary key and one category, so the preview shows
        // a list with several items and lists with a single item.
        val state = WorldBookEntryEditUiState.Normal(
            mode = WorldBookEntryEditMode.Edit,
            form = WorldBookEntryEditForm(
                worldBookId = 1,
                entryId = 1,
                name = "Old District",
                primaryKeys = listOf("district", "railway"),
                secondaryKeys = listOf("archive"),
                categories = listOf("location"),
                content = "The old district is divided by three elevated railways.",
            ),
        )
        // The empty handler drops every event, so using the preview changes no state.
        WorldBookEntryEditLayout(state = state, onEvent = {})
    }
