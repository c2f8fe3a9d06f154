/*
 * Holds reusable Compose UI pieces for the story editor as composable lambdas stored in one
 * object: icons with content descriptions, button contents, labels, a warning banner, a loading
 * box and preview renderings. Each piece is built once, when the object first initializes, and
 * callers pass the same lambda instance into slots instead of writing a new lambda at each call
 * site. The lambdas differ by receiver type so that each fits a particular kind of slot: no
 * receiver, RowScope, LazyItemScope, or a PaddingValues parameter. The three previews at the end
 * build sample UI state with fixed values and render it through StoryEditorLayout and
 * StoryGenerationStatusCard.
 */
package me.telranex.rpclient.feature.storyeditor.ui

import android.os.SystemClock
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material.icons.automirrored.rounded.Redo
import androidx.compose.material.icons.automirrored.rounded.Undo
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.ArrowDownward
import androidx.compose.material.icons.rounded.ArrowUpward
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material.icons.rounded.Book
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.ContentCopy
import androidx.compose.material.icons.rounded.FolderOpen
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material.icons.rounded.MoreVert
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material.icons.rounded.Stop
import androidx.compose.material.icons.rounded.Visibility
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import me.telranex.rpclient.R
import me.telranex.rpclient.feature.storyeditor.model.StoryChapterOutlineItem
import me.telranex.rpclient.feature.storyeditor.model.StoryEditorDocument
import me.telranex.rpclient.feature.storyeditor.presentation.StoryEditorContentState
import me.telranex.rpclient.feature.storyeditor.presentation.StoryEditorReferenceState
import me.telranex.rpclient.feature.storyeditor.presentation.StoryEditorStructureState
import me.telranex.rpclient.feature.storyeditor.presentation.StoryEditorTopBarState
import me.telranex.rpclient.feature.storyeditor.presentation.StoryEditorUiState
import me.telranex.rpclient.feature.storyeditor.presentation.StoryGenerationPhase
import me.telranex.rpclient.feature.storyeditor.presentation.StoryGenerationState

/**
 * Silences the magic-number lint for the literal dp sizes, alpha and millisecond values used
 * throughout the object.
 */
@Suppress("MagicNumber")
object StoryEditorLayoutSingletons {
    /**
     * The icons with a non-null contentDescription are announced by screen readers, so they suit
     * icon-only buttons where the icon is the only label.
     */
    val inspectorIcon =
        @Composable {
            Icon(
                imageVector = Icons.Rounded.Visibility,
                contentDescription = stringResource(R.string.prompt_inspector_title),
            )
        }
    val fileActionsIcon =
        @Composable {
            Icon(
                imageVector = Icons.Rounded.FolderOpen,
                contentDescription = stringResource(R.string.story_file_actions),
            )
        }
    val settingsIcon =
        @Composable {
            Icon(
                imageVector = Icons.Rounded.Settings,
                contentDescription = stringResource(R.string.story_settings),
            )
        }
    /**
     * The RowScope receiver lets this block go into any slot typed RowScope.() -> Unit, such as
     * the content of a Material3 Button, so its children are laid out in a row.
     */
    val retryButtonText: @Composable RowScope.() -> Unit =
        {
            Text(stringResource(R.string.retry))
        }
    /**
     * Button content with a leading icon: the icon's contentDescription is null because the Text
     * that follows already labels the button, and the 6 dp spacer separates the icon from the
     * text.
     */
    val copyDraftButton: @Composable RowScope.() -> Unit =
        {
            Icon(imageVector = Icons.Rounded.ContentCopy, contentDescription = null)
            Spacer(Modifier.width(6.dp))
            Text(stringResource(R.string.story_copy_draft))
        }
    val reloadSavedButton: @Composable RowScope.() -> Unit =
        {
            Icon(imageVector = Icons.Rounded.Refresh, contentDescription = null)
            Spacer(Modifier.width(6.dp))
            Text(stringResource(R.string.story_reload_saved))
        }
    val copyButtonText: @Composable RowScope.() -> Unit =
        {
            Text(stringResource(R.string.copy))
        }
    val insertPartialButtonText: @Composable RowScope.() -> Unit =
        {
            Text(stringResource(R.string.story_insert_partial))
        }
    /**
     * A full-width row with an error-tinted info icon, the message text and a trailing arrow; it
     * has no click handling of its own.
     */
    val noModelBanner =
        @Composable {
            Row(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    imageVector = Icons.Rounded.Info,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = MaterialTheme.colorScheme.error,
                )
                // weight(1f) is available only because the Row content has a RowScope receiver. It
                // gives the text all the width left after the two 20 dp icons and the 10 dp gaps,
                // which keeps the arrow at the end and lets long text wrap.
                Text(
                    text = stringResource(R.string.no_model_provider_banner),
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.weight(1f),
                )
                // The AutoMirrored arrow flips in right-to-left layouts, so it still points toward
                // the reading end. Its tint is onErrorContainer at 70% opacity, dimmer than the
                // error-colored icon at the start.
                Icon(
                    imageVector = Icons.AutoMirrored.Rounded.KeyboardArrowRight,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = MaterialTheme.colorScheme.onErrorContainer.copy(alpha = 0.7f),
                )
            }
        }
    val continuationGuidance =
        @Composable {
            Text(stringResource(R.string.story_continuation_guidance))
        }
    val continuationPlaceholder =
        @Composable {
            Text(stringResource(R.string.story_continuation_guidance_placeholder))
        }
    /**
     * Same icon, 6 dp spacer and text layout as the copy and reload buttons, with a Stop icon.
     */
    val stopGenerationButton: @Composable RowScope.() -> Unit =
        {
            Icon(imageVector = Icons.Rounded.Stop, contentDescription = null)
            Spacer(Modifier.width(6.dp))
            Text(stringResource(R.string.story_stop_generation))
        }
    /**
     * The AutoMirrored undo and redo icons also flip direction in right-to-left layouts.
     */
    val undoIcon =
        @Composable {
            Icon(
                imageVector = Icons.AutoMirrored.Rounded.Undo,
                contentDescription = stringResource(R.string.story_undo),
            )
        }
    val redoIcon =
        @Composable {
            Icon(
                imageVector = Icons.AutoMirrored.Rounded.Redo,
                contentDescription = stringResource(R.string.story_redo),
            )
        }
    val continueButton: @Composable RowScope.() -> Unit =
        {
            Icon(imageVector = Icons.Rounded.AutoAwesome, contentDescription = null)
            Spacer(Modifier.width(6.dp))
            Text(stringResource(R.string.story_continue))
        }
    val titleLabel =
        @Composable {
            Text(stringResource(R.string.story_title))
        }
    val addVolumeIcon =
        @Composable {
            Icon(
                imageVector = Icons.Rounded.Book,
                contentDescription = stringResource(R.string.story_add_volume),
            )
        }
    val addChapterIcon =
        @Composable {
            Icon(
                imageVector = Icons.Rounded.Add,
                contentDescription = stringResource(R.string.story_add_chapter),
            )
        }
    val addChapterIconAlt =
        @Composable {
            Icon(
                imageVector = Icons.Rounded.Add,
                contentDescription = stringResource(R.string.story_add_chapter),
            )
        }
    /**
     * Unlike the plain add icons, this one is tinted onSurfaceVariant, so it reads as a secondary
     * action.
     */
    val addChapterToVolumeIcon =
        @Composable {
            Icon(
                imageVector = Icons.Rounded.Add,
                contentDescription = stringResource(R.string.story_add_chapter_to_volume),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    /**
     * Small badge text; SemiBold and the 5 dp by 1 dp padding make it heavier and wider than the
     * draft label below.
     */
    val activeChapterLabel =
        @Composable {
            Text(
                text = stringResource(R.string.story_active_chapter),
                style = MaterialTheme.typography.labelSmall,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.padding(horizontal = 5.dp, vertical = 1.dp),
            )
        }
    /**
     * Padding of 4 dp by 0.5 dp keeps this badge only slightly taller than its text.
     */
    val draftChapterLabel =
        @Composable {
            Text(
                text = stringResource(R.string.story_draft_chapter),
                style = MaterialTheme.typography.labelSmall,
                modifier = Modifier.padding(horizontal = 4.dp, vertical = 0.5.dp),
            )
        }
    /**
     * The volume and chapter menu icons render the same MoreVert icon with the same "more"
     * description.
     */
    val volumeMenuIcon =
        @Composable {
            Icon(
                imageVector = Icons.Rounded.MoreVert,
                contentDescription = stringResource(R.string.more),
            )
        }
    val chapterMenuIcon =
        @Composable {
            Icon(
                imageVector = Icons.Rounded.MoreVert,
                contentDescription = stringResource(R.string.more),
            )
        }
    /**
     * Takes the PaddingValues a scaffold-style content slot supplies and applies it before
     * centering. This keeps the spinner and message clear of any bars the scaffold reserved space
     * for.
     */
    val loadingSettingsBox =
        @Composable { padding: PaddingValues ->
            Box(
                modifier = Modifier.fillMaxSize().padding(padding),
                contentAlignment = Alignment.Center,
            ) {
                // A 28 dp spinner next to the message, 14 dp apart, with 28 dp of padding around
                // the row inside the centered box.
                Row(
                    modifier = Modifier.padding(28.dp),
                    horizontalArrangement = Arrangement.spacedBy(14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    CircularProgressIndicator(modifier = Modifier.size(28.dp))
                    Text(stringResource(R.string.story_loading_settings))
                }
            }
        }
    /**
     * A 16 dp decorative check with no description, suited to marking a selected option next to
     * text that already names it.
     */
    val checkIcon =
        @Composable {
            Icon(imageVector = Icons.Rounded.Check, contentDescription = null, modifier = Modifier.size(16.dp))
        }
    val memoryLabel =
        @Composable {
            Text(stringResource(R.string.story_memory))
        }
    val authorNoteLabel =
        @Composable {
            Text(stringResource(R.string.story_author_note))
        }
    val summaryLabel =
        @Composable {
            Text(stringResource(R.string.story_summary))
        }
    /**
     * Uses an 8 dp spacer, wider than the 6 dp used by the other icon-and-text buttons.
     */
    val summarizeNowButton: @Composable RowScope.() -> Unit =
        {
            Icon(imageVector = Icons.Rounded.AutoAwesome, contentDescription = null)
            Spacer(Modifier.width(8.dp))
            Text(stringResource(R.string.story_summarize_now))
        }
    /**
     * The LazyItemScope receiver matches the content of a LazyColumn or LazyRow item block, so
     * this text can be passed straight in as an item. It uses bodyMedium in onSurfaceVariant, like
     * lorebookDesc.
     */
    val characterReferencesDesc: @Composable LazyItemScope.() -> Unit =
        {
            Text(
                text = stringResource(R.string.story_character_references_desc),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    val characterPrimaryLabel =
        @Composable {
            Text(stringResource(R.string.story_character_primary))
        }
    val characterAlwaysLabel =
        @Composable {
            Text(stringResource(R.string.story_character_always))
        }
    val characterAutoLabel =
        @Composable {
            Text(stringResource(R.string.story_character_auto))
        }
    /**
     * Icons with descriptions, for icon-only buttons that reorder entries.
     */
    val moveUpIcon =
        @Composable {
            Icon(
                imageVector = Icons.Rounded.ArrowUpward,
                contentDescription = stringResource(R.string.move_up),
            )
        }
    val moveDownIcon =
        @Composable {
            Icon(
                imageVector = Icons.Rounded.ArrowDownward,
                contentDescription = stringResource(R.string.move_down),
            )
        }
    val lorebookDesc: @Composable LazyItemScope.() -> Unit =
        {
            Text(
                text = stringResource(R.string.story_lorebook_desc),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    /**
     * Builds a fixed Normal UI state and a matching document, then renders the full editor layout
     * with an empty trailing lambda so interactions do nothing.
     */
    val storyEditorLayoutPreview =
        @Composable {
            // Sample values are passed by position. The id 1L and the count 128 repeat between the
            // content state and the single outline item, so the preview data is consistent with
            // itself.
            val state =
                StoryEditorUiState.Normal(
                    1L,
                    StoryEditorTopBarState("Rain over the old city"),
                    StoryEditorContentState(128),
                    StoryEditorStructureState(
                        1L,
                        "Chapter One",
                        chapters =
                            listOf(
                                StoryChapterOutlineItem(1L, "Chapter One", null, 128, 0),
                            ),
                    ),
                    StoryEditorReferenceState(true, true, 2, 4),
                )
            // The document's 1L ids match the ids used in the state above. Its text starts with a
            // "# Chapter One" heading line, followed by a blank line and one sentence.
            val document =
                StoryEditorDocument(
                    1L,
                    1L,
                    "# Chapter One\n\nRain tapped softly against the station windows.",
                    1L,
                )
            StoryEditorLayout(state, document) {}
        }
    /**
     * Renders the generation status card in a streaming, reasoning-phase state with an empty first
     * text, two sample text strings and a final true flag, plus an empty trailing lambda.
     */
    val storyGenerationStatusPreview =
        @Composable {
            val state =
                StoryGenerationState.Streaming(
                    "",
                    StoryGenerationPhase.Reasoning,
                    SystemClock.elapsedRealtime() - 8_000L,
                    "正在协调人物动机，并选择适合承接上一段的场景冲突。",
                    "先延续雨夜车站的氛围，再通过人物迟疑表现未说出口的矛盾。",
                    true,
                )
            StoryGenerationStatusCard(state) {}
        }
    /**
     * Invokes the stored status preview inside a Surface with the theme background color, so the
     * card is drawn against the real screen background rather than a transparent canvas.
     */
    val surfacePreview =
        @Composable {
            Surface(color = MaterialTheme.colorScheme.background) {
                storyGenerationStatusPreview()
            }
        }
}
