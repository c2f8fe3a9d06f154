/*
 * Supplies ready-made composable lambdas for the chat layout's slot parameters (icons, texts,
 * placeholders, a spacer and a banner), each held in a val on a single object. Because each val is
 * set once when the object initialises, every read hands out the same lambda object, so a caller
 * passing it as a slot argument supplies an equal argument on each recomposition. Theme colours
 * and string resources are read inside the lambda bodies when they compose, so a theme or locale
 * change still takes effect even though the lambda is shared. The preview lambda builds ChatLayout
 * from a fixed ChatUiState.Normal: one assistant message whose markdown text is repeated as its
 * only Text content part, one lorebook group with one enabled entry, generation params shown, and
 * an empty callback.
 */
package me.telranex.rpclient.feature.chat.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material.icons.rounded.Tune
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import me.telranex.rpclient.R
import me.telranex.rpclient.feature.chat.model.ChatCharacterItem
import me.telranex.rpclient.feature.chat.model.ChatLorebookEntryItem
import me.telranex.rpclient.feature.chat.model.ChatLorebookGroupItem
import me.telranex.rpclient.feature.chat.model.ChatMessageUiModel
import me.telranex.rpclient.feature.chat.model.ChatSessionItem
import me.telranex.rpclient.feature.chat.model.MessageRole
import me.telranex.rpclient.feature.chat.presentation.ChatConversationState
import me.telranex.rpclient.feature.chat.presentation.ChatLorebookState
import me.telranex.rpclient.feature.chat.presentation.ChatUiState
import me.telranex.rpclient.ui.message.MessageContentPart
import me.telranex.rpclient.ui.theme.defaultCharacterAccentColor

/**
 * Shared composable lambdas used by the chat layout.
 */
object ChatLayoutSingletons {

    // Bottom spacing after the last message.
    internal val bottomSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(24.dp))
    }

    /**
     * The icon comes from an app drawable rather than the Material icon set, and it is tinted with
     * full-strength onSurface at 22.dp. It has a content description because it stands alone
     * without a text label.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_back),
            contentDescription = stringResource(R.string.back),
            modifier = Modifier.size(22.dp),
            tint = MaterialTheme.colorScheme.onSurface
        )
    }

    /**
     * The 0.72 alpha mutes this icon against the full-strength back icon. At 20.dp it is also
     * drawn slightly smaller than the back icon.
     */
    internal val generationParamsIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Tune,
            contentDescription = stringResource(R.string.generation_params),
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.onSurface.copy(
                alpha = 0.72f
            )
        )
    }

    /**
     * The RowScope receiver lets this lambda fill a content slot that lays out its children in a
     * row. The children are placed left to right as an undescribed icon, an 8.dp gap and the title
     * text, so the text alone labels the control.
     */
    internal val editCharacterButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Edit,
            contentDescription = null,
            modifier = Modifier.size(16.dp)
        )
        Spacer(Modifier.width(8.dp))
        Text(text = stringResource(R.string.edit_character_title))
    }

    /**
     * Setting maxLines to 1 with an ellipsis keeps a long translated placeholder on a single line
     * inside the search field instead of letting it wrap.
     */
    internal val worldBookSearchPlaceholder: @Composable () -> Unit = {
        Text(text = stringResource(R.string.search_world_books), overflow = TextOverflow.Ellipsis, maxLines = 1, style = MaterialTheme.typography.bodyMedium)
    }

    /**
     * This search icon has a null description, so it is skipped by accessibility services and the
     * placeholder text carries the meaning.
     */
    internal val worldBookSearchIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Rounded.Search, contentDescription = null)
    }

    /**
     * The clear icon gets a description because it is an icon-only action with no text beside it.
     */
    internal val clearSearchIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Rounded.Close, contentDescription = stringResource(R.string.clear_search))
    }

    // Placeholder of the message input field.
    internal val inputPlaceholder: @Composable () -> Unit = {
        Text(text = stringResource(R.string.input_next_story), style = MaterialTheme.typography.bodyMedium.copy(color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f)))
    }

    /**
     * This icon is described because it stands alone for the actions menu. AutoAwesome is reused
     * by continueIcon and summarizeIcon, but each is a separate val, so changing one leaves the
     * others as they are.
     */
    internal val actionsMenuIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Rounded.AutoAwesome, contentDescription = stringResource(R.string.chat_settings_actions))
    }

    /**
     * Each action is split into a text lambda and an icon lambda so that each part can go into its
     * own slot. The label comes from a string resource that is resolved when the lambda composes.
     */
    internal val regenerateText: @Composable () -> Unit = {
        Text(text = stringResource(R.string.regenerate_latest_reply))
    }

    /**
     * The icon is decorative with a null description, and regenerateText supplies the accessible
     * label.
     */
    internal val regenerateIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Rounded.Refresh, contentDescription = null)
    }

    /**
     * This follows the same text and icon split as the regenerate pair.
     */
    internal val continueText: @Composable () -> Unit = {
        Text(text = stringResource(R.string.continue_latest_reply))
    }

    /**
     * It has the same glyph as actionsMenuIcon, and its null description leaves continueText as
     * the only label.
     */
    internal val continueIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Rounded.AutoAwesome, contentDescription = null)
    }

    /**
     * This is the text half of the impersonate pair.
     */
    internal val impersonateText: @Composable () -> Unit = {
        Text(text = stringResource(R.string.impersonate_user))
    }

    /**
     * Edit is also used in editCharacterButtonContent, but the two are independent vals.
     */
    internal val impersonateIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Rounded.Edit, contentDescription = null)
    }

    /**
     * This is the text half of the summarize pair.
     */
    internal val summarizeText: @Composable () -> Unit = {
        Text(text = stringResource(R.string.summarize_now))
    }

    /**
     * The icon is decorative, and summarizeText carries the meaning.
     */
    internal val summarizeIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Rounded.AutoAwesome, contentDescription = null)
    }

    // Banner shown when no model provider is configured.
    internal val noProviderBanner: @Composable () -> Unit = {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The error tint marks the missing provider as a problem. The icon has a fixed 20.dp
            // size, so only the text takes the remaining width.
            Icon(imageVector = Icons.Rounded.Info, contentDescription = null, modifier = Modifier.size(20.dp), tint = MaterialTheme.colorScheme.error)
            // weight(1f) gives the text all the width left after the two 20.dp icons and the two
            // 10.dp gaps from spacedBy, which pushes the arrow to the row's end. For example, on a
            // 360.dp row with 16.dp horizontal padding, the text gets 360 − 32 − 40 − 20 = 268.dp.
            Text(text = stringResource(R.string.no_model_provider_banner), modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
            // The arrow uses onErrorContainer at 70% alpha as a visual cue. This row sets no click
            // modifier, so any tap behaviour must come from wherever the banner is placed.
            Icon(imageVector = Icons.AutoMirrored.Rounded.KeyboardArrowRight, contentDescription = null, modifier = Modifier.size(20.dp), tint = MaterialTheme.colorScheme.onErrorContainer.copy(alpha = 0.7f))
        }
    }

    // Preview content with sample data.
    internal val previewContent: @Composable () -> Unit = {
        ChatLayout(
            ChatUiState.Normal(
                sessionSettings = ChatSessionItem(
                    id = 1L,
                    title = "The Seventh File on a Rainy Night",
                    scenePrompt = "",
                    notes = "",
                    userPersonaName = "You",
                    userPersonaDescription = "",
                    userPersonaAvatarUrl = "",
                    isGroup = false,
                    openingPages = 1,
                    characterIds = setOf(1L),
                ),
                character = ChatCharacterItem(
                    id = 1L,
                    name = "Lyra",
                    description = "",
                    personality = "",
                    scenario = "",
                    firstMessage = "",
                    tags = "",
                    avatarUrl = "",
                    initials = "L",
                    accent = defaultCharacterAccentColor,
                ),
                conversationState = ChatConversationState(
                    messages = listOf(
                        ChatMessageUiModel(
                            id = "1",
                            role = MessageRole.Assistant,
                            authorName = "Lyra",
                            text = "## Archive note\nThe rain kept **tapping** on the archive windows.\n\n- Index the file\n- Check `sealed` shelf",
                            contentParts = listOf(
                                MessageContentPart.Text("## Archive note\nThe rain kept **tapping** on the archive windows.\n\n- Index the file\n- Check `sealed` shelf"),
                            ),
                            time = "02:15",
                            pageCount = 12,
                        ),
                    ),
                ),
                lorebookState = ChatLorebookState(
                    groups = listOf(
                        ChatLorebookGroupItem(
                            lorebookId = 1L,
                            bookName = "Fog Harbor",
                            characterId = 1,
                            createdAt = 1,
                            entries = listOf(
                                ChatLorebookEntryItem(
                                    id = 1L,
                                    bookId = 1L,
                                    bookName = "Fog Harbor",
                                    title = "Old District",
                                    keys = listOf("rain"),
                                    secondaryKeys = emptyList(),
                                    constant = false,
                                    priority = 0,
                                    createdAt = 0,
                                    contentPreview = "",
                                    enabled = true,
                                ),
                            ),
                        ),
                    ),
                    loaded = true,
                ),
                showGenerationParams = true,
            ),
            {},
        )
    }
}
