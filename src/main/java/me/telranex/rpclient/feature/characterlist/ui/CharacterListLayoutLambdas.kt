/*
 * Defines reusable Compose slot contents as top-level lambda values: labelled and unlabelled
 * Material icons, a one-line search placeholder, and an icon-plus-text row for a create button. A
 * preview renders CharacterListLayout with one sample character. Because each lambda lives in a
 * top-level val, every caller shares one instance instead of creating a new lambda where it is
 * used.
 */
package me.telranex.rpclient.feature.characterlist.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.FileDownload
import androidx.compose.material.icons.rounded.FileUpload
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import me.telranex.rpclient.R
import me.telranex.rpclient.feature.characterlist.model.CharacterListItem
import me.telranex.rpclient.feature.characterlist.presentation.CharacterListUiIntent
import me.telranex.rpclient.feature.characterlist.presentation.CharacterListUiState
import me.telranex.rpclient.ui.theme.characterAccentColors

internal val importCharacterIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Rounded.FileDownload,
        contentDescription = stringResource(R.string.import_character),
    )
}

internal val createCharacterIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Rounded.Add,
        contentDescription = stringResource(R.string.create_character),
    )
}

/**
 * The text is capped at one line with an ellipsis, so a long translated placeholder is cut off
 * rather than wrapping and making the search field taller.
 */
internal val searchPlaceholderText: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.search_placeholder),
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        style = MaterialTheme.typography.bodyMedium,
    )
}

/**
 * With a null content description, accessibility services give this icon no spoken label. The
 * clear icon below does carry one.
 */
internal val searchIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Rounded.Search, contentDescription = null)
}

internal val clearSearchIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Rounded.Close,
        contentDescription = stringResource(R.string.clear_search),
    )
}

/**
 * The RowScope receiver means this lambda can only be invoked inside a row slot. It lays out a 16
 * dp icon, a 4 dp gap, then the label. The icon has no description because the text beside it
 * already names the action.
 */
internal val createButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = Icons.Rounded.Add,
        contentDescription = null,
        modifier = Modifier.size(16.dp),
    )
    Spacer(Modifier.width(4.dp))
    Text(text = stringResource(R.string.create))
}

/**
 * The tint is onSurfaceVariant and the size is 18 dp, which makes this icon smaller and more muted
 * than the default icons above.
 */
internal val exportCharacterIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Rounded.FileUpload,
        contentDescription = stringResource(R.string.export_character),
        modifier = Modifier.size(18.dp),
        tint = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

@Preview
@Composable
private fun characterListPreview() {
    // The preview's selectedCharacterId of 1 matches the id of its only item. The empty onIntent
    // drops every intent, so interactions in the preview change nothing.
    CharacterListLayout(
        state = CharacterListUiState.Normal(
            selectedCharacterId = 1L,
            characters =
            listOf(
                CharacterListItem(
                    id = 1L,
                    name = "Character",
                    description = "Description",
                    tags = listOf("Tag"),
                    avatarInitial = "C",
                    accent = characterAccentColors.first(),
                ),
            ),
        ),
        onIntent = {},
    )
}
