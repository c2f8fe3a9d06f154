/*
 * Holds ready-made composable content slots for the group chat creation screen, each built once
 * with composableLambdaInstance and kept in a Kotlin object. Because the object holds a single
 * instance per slot, callers pass the same lambda on every recomposition instead of allocating a
 * new one. Each instance is cast to Function2<Composer, Int, Unit> so it fits a composable slot
 * parameter. Most slots resolve a string resource and draw it. The strings are resolved during
 * composition, not when the object is created, so the current configuration's resources are used.
 * The last slot builds sample state from previewCharacters and renders the whole
 * GroupChatCreateLayout.
 */
package me.telranex.rpclient.feature.groupchatcreate.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Groups
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import me.telranex.rpclient.R
import me.telranex.rpclient.feature.groupchatcreate.model.GroupChatCreateGreetingState
import me.telranex.rpclient.feature.groupchatcreate.model.GroupChatGreetingCharacterItem
import me.telranex.rpclient.feature.groupchatcreate.presentation.GroupChatCreateUiState
import me.telranex.rpclient.ui.widgets.RpPageTitle
import me.telranex.rpclient.ui.widgets.RpSectionHeader

/** Shared composable lambdas used by the group chat creation layout. */
@Suppress("UNCHECKED_CAST")
internal object GroupChatCreateLayoutSingletons {
    /**
     * Each key must stay unique within this object.
     * tracked = false fits because no lambda here reads captured values that could change.
     */
    internal val pageTitle: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = -120029149,
        tracked = false
    ) @Composable {
        // Both strings are resolved inside this composition and handed to RpPageTitle as plain
        // text, so the header follows the active resource configuration.
        RpPageTitle(
            title = stringResource(id = R.string.group_chat_build_cast),
            subtitle = stringResource(id = R.string.group_chat_build_cast_desc)
        )
    } as Function2<Composer, Int, Unit>

    internal val titleLabel: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = 1889868660,
        tracked = false
    ) @Composable {
        // Label text for the group title input; it only renders the resource and takes no state.
        Text(text = stringResource(id = R.string.group_chat_title_label))
    } as Function2<Composer, Int, Unit>

    internal val titlePlaceholder: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = 1135844371,
        tracked = false
    ) @Composable {
        Text(text = stringResource(id = R.string.group_chat_title_placeholder))
    } as Function2<Composer, Int, Unit>

    internal val searchIcon: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = -186232393,
        tracked = false
    ) @Composable {
        // A null contentDescription marks the icon as decorative, so accessibility services skip
        // it and rely on the search field's own text.
        Icon(
            imageVector = Icons.Rounded.Search,
            contentDescription = null
        )
    } as Function2<Composer, Int, Unit>

    internal val characterSearchPlaceholder: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = 567791896,
        tracked = false
    ) @Composable {
        // maxLines = 1 with Ellipsis keeps the placeholder to a single line. A long translation is
        // cut with an ellipsis instead of wrapping onto more lines.
        Text(
            text = stringResource(id = R.string.group_chat_search_characters),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    } as Function2<Composer, Int, Unit>

    /**
     * The card fills a whole list slot.
     */
    internal val emptyCharacterCard: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = 1852665982,
        tracked = false
    ) @Composable {
        // EmptyCharacterCard is called with no arguments, so this slot draws the same content
        // every time it is used.
        EmptyCharacterCard()
    } as Function2<Composer, Int, Unit>

    internal val worldBooksHeader: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = -1697576864,
        tracked = false
    ) @Composable {
        RpSectionHeader(title = stringResource(id = R.string.enabled_world_book_entries))
    } as Function2<Composer, Int, Unit>

    internal val customGreetingLabel: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = -2009860191,
        tracked = false
    ) @Composable {
        Text(text = stringResource(id = R.string.group_chat_custom_greeting))
    } as Function2<Composer, Int, Unit>

    internal val customGreetingPlaceholder: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = -1706972800,
        tracked = false
    ) @Composable {
        Text(text = stringResource(id = R.string.group_chat_custom_greeting_placeholder))
    } as Function2<Composer, Int, Unit>

    internal val noMatchingCharacters: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = 2097473755,
        tracked = false
    ) @Composable {
        // Centers the icon above the message, with 28dp padding on all sides and an 8dp gap
        // between the two children.
        Column(
            modifier = Modifier.padding(28.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The tint is read from MaterialTheme at composition time, so the icon follows
            // whichever color scheme surrounds this slot.
            Icon(
                imageVector = Icons.Rounded.Groups,
                contentDescription = null,
                modifier = Modifier.size(36.dp),
                tint = MaterialTheme.colorScheme.primary
            )
            Text(text = stringResource(id = R.string.group_chat_no_matching_characters))
        }
    } as Function2<Composer, Int, Unit>

    /**
     * Places this text inside a row-based container such as a button.
     */
    internal val createButtonText: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = -1942583610,
        tracked = false
    ) @Composable {
        Text(text = stringResource(id = R.string.create))
    } as Function2<Composer, Int, Unit>

    // Preview content: greeting state built from the selected preview characters
    internal val previewContent: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = -308520604,
        tracked = false
    ) @Composable {
        // Only selected preview characters become greeting candidates; if none are selected, the
        // candidate list is empty.
        val characters = previewCharacters.filter { it.selected }
        val greetings = characters.map {
            // Each selected character keeps its id, name and greetings list, so the greeting
            // picker in the preview shows real sample greetings.
            GroupChatGreetingCharacterItem(it.id, it.name, it.greetings)
        }
        // With selectedGreetingIndex = 0, the first candidate is chosen. That candidate is the
        // first selected entry in previewCharacters' order.
        val greetingState = GroupChatCreateGreetingState(
            candidates = greetings,
            contentVersion = 1L,
            selectedGreetingIndex = 0
        )
        // Both characters and visibleCharacters get the full previewCharacters list, so every
        // preview character is listed, selected or not, while the greeting state holds only the
        // selected ones.
        GroupChatCreateLayout(
            uiState = GroupChatCreateUiState.Normal(
                characters = previewCharacters,
                visibleCharacters = previewCharacters,
                greetingState = greetingState
            )
        )
    } as Function2<Composer, Int, Unit>
}
