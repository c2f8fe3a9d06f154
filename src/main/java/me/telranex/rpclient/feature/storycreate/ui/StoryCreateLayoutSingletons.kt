/*
 * Holds the fixed pieces of the story-creation screen as composable lambdas that are built once
 * and reused wherever the layout asks for them. Each lambda sits in a lateinit property with a
 * private setter, and every one is assigned in the init block. Kotlin runs that block on the first
 * access to the object, so a read from outside never meets an unset property. The properties typed
 * as LazyItemScope extensions are whole lazy-list items, while the plain ones fill label, icon and
 * placeholder slots. The last property renders the full layout against hand-built sample state.
 */
package me.telranex.rpclient.feature.storycreate.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AutoStories
import androidx.compose.material.icons.rounded.Book
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import me.telranex.rpclient.R
import me.telranex.rpclient.feature.storycreate.model.StoryCreateCharacterActivationMode
import me.telranex.rpclient.feature.storycreate.model.StoryCreateCharacterItem
import me.telranex.rpclient.feature.storycreate.model.StoryCreateForm
import me.telranex.rpclient.feature.storycreate.model.StoryCreateLorebookEntryItem
import me.telranex.rpclient.feature.storycreate.model.StoryCreateLorebookGroupItem
import me.telranex.rpclient.feature.storycreate.presentation.StoryCreateLoadState
import me.telranex.rpclient.feature.storycreate.presentation.StoryCreateUiState
import me.telranex.rpclient.ui.widgets.RpPageTitle
import me.telranex.rpclient.ui.widgets.RpSectionHeader

/**
 * Because each lambda is created a single time, callers get the same instance on every
 * recomposition instead of a fresh lambda per call.
 */
object StoryCreateLayoutSingletons {
    /**
     * Title item that pairs the story heading string with its subtitle string.
     */
    internal lateinit var pageTitle: @Composable LazyItemScope.() -> Unit
        private set

    /**
     * Loading item; it only delegates to LoadingRow.
     */
    internal lateinit var loadingItem: @Composable LazyItemScope.() -> Unit
        private set

    /**
     * Empty card with the person icon and the story_no_characters text, while the search-miss case
     * is handled separately by noCharacterMatchCard.
     */
    internal lateinit var noCharactersCard: @Composable LazyItemScope.() -> Unit
        private set

    internal lateinit var noCharacterMatchCard: @Composable LazyItemScope.() -> Unit
        private set

    internal lateinit var worldBooksHeader: @Composable LazyItemScope.() -> Unit
        private set

    /**
     * The description uses onSurfaceVariant and bodyMedium, so it reads as secondary to the
     * worldBooksHeader item.
     */
    internal lateinit var worldBooksDesc: @Composable LazyItemScope.() -> Unit
        private set

    /**
     * Two world book empty states follow: the book icon for no selectable entries and the search
     * icon for a search without results.
     */
    internal lateinit var noWorldBooksCard: @Composable LazyItemScope.() -> Unit
        private set

    internal lateinit var noWorldBookMatchCard: @Composable LazyItemScope.() -> Unit
        private set

    /**
     * From here on the lambdas have no LazyItemScope receiver, so they fit any composable slot
     * parameter, not only a lazy list.
     */
    internal lateinit var titleLabel: @Composable () -> Unit
        private set

    internal lateinit var titleIcon: @Composable () -> Unit
        private set

    /**
     * Text labels for the three character options, taken from story_character_primary,
     * story_character_always and story_character_auto.
     */
    internal lateinit var characterPrimaryLabel: @Composable () -> Unit
        private set

    internal lateinit var characterAlwaysLabel: @Composable () -> Unit
        private set

    internal lateinit var characterAutoLabel: @Composable () -> Unit
        private set

    internal lateinit var characterSearchPlaceholder: @Composable () -> Unit
        private set

    internal lateinit var characterSearchIcon: @Composable () -> Unit
        private set

    internal lateinit var noMatchingCharactersContent: @Composable () -> Unit
        private set

    internal lateinit var worldBookSearchPlaceholder: @Composable () -> Unit
        private set

    internal lateinit var worldBookSearchIcon: @Composable () -> Unit
        private set

    internal lateinit var clearSearchIcon: @Composable () -> Unit
        private set

    /**
     * The sample data is wired together: the form selects entry id 10, which is the single entry
     * in group 2, and maps character 1, the only character, to Auto. The same group object is
     * passed as both lorebookGroups and visibleLorebookGroups. The trailing lambda handed to
     * StoryCreateLayout is empty, so nothing it receives has any effect.
     */
    internal lateinit var storyCreateLayoutPreview: @Composable () -> Unit
        private set

    /**
     * Only lambda objects are built here, so stringResource and MaterialTheme are read later, when
     * a lambda is composed, and the locale and theme current at that moment apply. No lambda reads
     * another property, so the order of these assignments does not matter.
     */
    init {
        pageTitle = {
            RpPageTitle(
                stringResource(R.string.story_create_story),
                stringResource(R.string.story_create_subtitle)
            )
        }
        loadingItem = {
            LoadingRow()
        }
        noCharactersCard = {
            EmptyCard(Icons.Rounded.Person, stringResource(R.string.story_no_characters))
        }
        noCharacterMatchCard = {
            EmptyCharacterSearchCard()
        }
        worldBooksHeader = {
            RpSectionHeader(stringResource(R.string.enabled_world_book_entries))
        }
        worldBooksDesc = {
            Text(
                text = stringResource(R.string.story_lorebook_desc),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium
            )
        }
        noWorldBooksCard = {
            EmptyCard(Icons.Rounded.Book, stringResource(R.string.no_world_book_entries_selectable))
        }
        noWorldBookMatchCard = {
            EmptyCard(Icons.Rounded.Search, stringResource(R.string.no_world_book_search_results))
        }
        titleLabel = {
            Text(stringResource(R.string.story_title))
        }
        titleIcon = {
            Icon(Icons.Rounded.AutoStories, contentDescription = null)
        }
        characterPrimaryLabel = {
            Text(stringResource(R.string.story_character_primary))
        }
        characterAlwaysLabel = {
            Text(stringResource(R.string.story_character_always))
        }
        characterAutoLabel = {
            Text(stringResource(R.string.story_character_auto))
        }
        // The placeholder is held to one line and ends in an ellipsis instead of wrapping onto a
        // second line.
        characterSearchPlaceholder = {
            Text(
                text = stringResource(R.string.search_characters),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
        characterSearchIcon = {
            Icon(Icons.Rounded.Search, contentDescription = null)
        }
        // Centered column with 28dp padding and 8dp between the 36dp primary-tinted person icon
        // and its text.
        noMatchingCharactersContent = {
            Column(
                modifier = Modifier.padding(28.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Icon(
                    Icons.Rounded.Person,
                    contentDescription = null,
                    modifier = Modifier.size(36.dp),
                    tint = MaterialTheme.colorScheme.primary
                )
                Text(stringResource(R.string.no_matching_characters))
            }
        }
        // Uses the same one-line, ellipsized rule as the character search placeholder.
        worldBookSearchPlaceholder = {
            Text(
                text = stringResource(R.string.search_world_books),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
        worldBookSearchIcon = {
            Icon(Icons.Rounded.Search, contentDescription = null)
        }
        // This is the only icon here with a contentDescription; the others pass null, so
        // accessibility services treat them as decorative.
        clearSearchIcon = {
            Icon(Icons.Rounded.Close, contentDescription = stringResource(R.string.clear_search))
        }
        // Preview with sample story data
        storyCreateLayoutPreview = {
            val item = StoryCreateLorebookGroupItem(
                2L,
                "Fog Harbor",
                listOf(
                    StoryCreateLorebookEntryItem(
                        10L,
                        "Fog Harbor",
                        "Old Town",
                        "A rain-soaked district surrounding the central archive.",
                        listOf("old town"),
                        false,
                        100,
                        0
                    )
                )
            )
            val state = StoryCreateUiState.Normal(
                StoryCreateLoadState.Ready,
                StoryCreateForm(
                    title = "Rain over the old city",
                    characterModes = mapOf(1L to StoryCreateCharacterActivationMode.Auto),
                    selectedLorebookEntryIds = setOf(10L)
                ),
                listOf(
                    StoryCreateCharacterItem(
                        1L,
                        "Lyra",
                        "An archivist following a trail through the old city.",
                        listOf("Mystery"),
                        2L,
                        "Fog Harbor"
                    )
                ),
                lorebookGroups = listOf(item),
                visibleLorebookGroups = listOf(item)
            )
            StoryCreateLayout(state) {}
        }
    }
}
