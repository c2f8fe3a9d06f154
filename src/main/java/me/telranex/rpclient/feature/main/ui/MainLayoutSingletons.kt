/*
 * Provides ready-made composable lambdas for the main screen's home and settings lists, plus two
 * functions that render MainLayout with hand-built sample state. Each lambda is created once, when
 * the object is first accessed, so every caller receives the same instance and a receiving
 * composable sees an unchanged slot parameter across recompositions. Lambdas with a LazyItemScope
 * receiver fit the content of a lazy list item, those with a RowScope receiver fit button content,
 * and the plain ones fit label or icon slots. None of them holds state; they read only string
 * resources and the current MaterialTheme, so no call order matters.
 */
package me.telranex.rpclient.feature.main.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material.icons.rounded.AddComment
import androidx.compose.material.icons.rounded.AutoStories
import androidx.compose.material.icons.rounded.ChatBubble
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.Groups
import androidx.compose.material.icons.rounded.Image
import androidx.compose.material.icons.rounded.MoreVert
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import me.telranex.rpclient.R
import me.telranex.rpclient.feature.main.model.MainChatSessionGroup
import me.telranex.rpclient.feature.main.model.MainProviderItem
import me.telranex.rpclient.feature.main.model.items.MainChatSessionItem
import me.telranex.rpclient.feature.main.model.items.MainGroupChatSessionItem
import me.telranex.rpclient.feature.main.model.items.MainStoryItem
import me.telranex.rpclient.feature.main.presentation.MainDebugSettingsState
import me.telranex.rpclient.feature.main.presentation.MainGenerationParametersState
import me.telranex.rpclient.feature.main.presentation.MainHomeResourceState
import me.telranex.rpclient.feature.main.presentation.MainHomeState
import me.telranex.rpclient.feature.main.presentation.MainPage
import me.telranex.rpclient.feature.main.presentation.MainPromptBehaviorState
import me.telranex.rpclient.feature.main.presentation.MainProviderPostProcessingState
import me.telranex.rpclient.feature.main.presentation.MainProviderSettingsState
import me.telranex.rpclient.feature.main.presentation.MainRecentChatsState
import me.telranex.rpclient.feature.main.presentation.MainRecentGroupChatsState
import me.telranex.rpclient.feature.main.presentation.MainRecentStoriesState
import me.telranex.rpclient.feature.main.presentation.MainSettingsState
import me.telranex.rpclient.feature.main.presentation.MainSummaryInjectionState
import me.telranex.rpclient.feature.main.presentation.MainSummarySettingsState
import me.telranex.rpclient.feature.main.presentation.MainUiIntent
import me.telranex.rpclient.feature.main.presentation.MainUiState
import me.telranex.rpclient.feature.main.presentation.MainUserAvatarState
import me.telranex.rpclient.feature.main.presentation.MainUserIdentityState
import me.telranex.rpclient.feature.main.presentation.MainWorldInfoBudgetState
import me.telranex.rpclient.libs.prompt.ExampleDialogueBehavior
import me.telranex.rpclient.libs.prompt.PromptPostProcessingMode
import me.telranex.rpclient.libs.prompt.SummaryInjectionRole
import me.telranex.rpclient.ui.widgets.RpInfoCard
import me.telranex.rpclient.ui.widgets.RpPageTitle
import me.telranex.rpclient.ui.widgets.RpSectionHeader

// Stateless composable lambdas shared by MainLayout, plus sample-state previews.
internal object MainLayoutSingletons {
    /**
     * The icon is tinted onPrimary, so it reads clearly only on a primary-colored surface. If the
     * slot imposes a minimum size larger than 24 dp, the Box takes that size and centers the icon
     * inside it.
     */
    val newChatIcon: @Composable () -> Unit = {
        Box(contentAlignment = Alignment.Center) { Icon(Icons.Rounded.AddComment, null, Modifier.size(24.dp), MaterialTheme.colorScheme.onPrimary) }
    }
    /**
     * Same centering pattern as newChatIcon, but at 20 dp and tinted onPrimaryContainer, so it
     * belongs on a primary-container surface.
     */
    val primaryContainerArrowIcon: @Composable () -> Unit = {
        Box(contentAlignment = Alignment.Center) { Icon(Icons.AutoMirrored.Rounded.KeyboardArrowRight, null, Modifier.size(20.dp), MaterialTheme.colorScheme.onPrimaryContainer) }
    }

    /**
     * A Spacer with statusBarsPadding and no size of its own is exactly as tall as the status bar
     * inset. As the first lazy item, it pushes the following items below the status bar while
     * still scrolling away with them.
     */
    val homeStatusBarSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.statusBarsPadding())
    }
    /**
     * Each filter label only calls stringResource, so its text is read from the current
     * configuration at composition.
     */
    val sessionFilterAllLabel: @Composable () -> Unit = { Text(stringResource(R.string.home_session_filter_all)) }
    val sessionFilterSingleLabel: @Composable () -> Unit = { Text(stringResource(R.string.home_session_filter_single)) }
    val sessionFilterGroupLabel: @Composable () -> Unit = { Text(stringResource(R.string.home_session_filter_group)) }
    /**
     * Uses a content-filter string key, unlike the three session-filter labels above it.
     */
    val contentFilterStoryLabel: @Composable () -> Unit = { Text(stringResource(R.string.home_content_filter_story)) }

    /**
     * The four empty-state cards share one shape: full width, an icon, and a title and subtitle
     * from string resources. Only the icon and the string keys differ between them.
     */
    val noRecentContentCard: @Composable LazyItemScope.() -> Unit = {
        RpInfoCard(
            modifier = Modifier.fillMaxWidth(),
            icon = Icons.Rounded.ChatBubble,
            title = stringResource(R.string.no_recent_content),
            subtitle = stringResource(R.string.no_recent_content_desc)
        )
    }
    /**
     * Uses the same ChatBubble icon as noRecentContentCard, so only the two strings tell these
     * cards apart.
     */
    val noRecentChatsCard: @Composable LazyItemScope.() -> Unit = {
        RpInfoCard(
            modifier = Modifier.fillMaxWidth(),
            icon = Icons.Rounded.ChatBubble,
            title = stringResource(R.string.no_recent_chats),
            subtitle = stringResource(R.string.no_recent_chats_desc)
        )
    }
    /**
     * The Groups icon distinguishes this card from the two chat cards above.
     */
    val noGroupChatsCard: @Composable LazyItemScope.() -> Unit = {
        RpInfoCard(
            modifier = Modifier.fillMaxWidth(),
            icon = Icons.Rounded.Groups,
            title = stringResource(R.string.no_group_chats),
            subtitle = stringResource(R.string.no_group_chats_desc)
        )
    }
    val noStoriesCard: @Composable LazyItemScope.() -> Unit = {
        RpInfoCard(
            modifier = Modifier.fillMaxWidth(),
            icon = Icons.Rounded.AutoStories,
            title = stringResource(R.string.story_empty_title),
            subtitle = stringResource(R.string.story_empty_subtitle)
        )
    }
    /**
     * Unlike the rename and delete icons below, this one carries a content description, so
     * accessibility services can announce it. The others pass null and are treated as decorative.
     */
    val moreIcon: @Composable () -> Unit = { Icon(Icons.Rounded.MoreVert, contentDescription = stringResource(R.string.more)) }
    /**
     * Label and icon lambdas come in pairs, rename first and then delete, each using rounded
     * Material icons at their default size.
     */
    val renameLabel: @Composable () -> Unit = { Text(stringResource(R.string.rename)) }
    val renameIcon: @Composable () -> Unit = { Icon(Icons.Rounded.Edit, null) }
    val deleteLabel: @Composable () -> Unit = { Text(stringResource(R.string.delete)) }
    val deleteIcon: @Composable () -> Unit = { Icon(Icons.Rounded.Delete, null) }

    /**
     * Draws the same status-bar spacer as homeStatusBarSpacer, but as a separate instance, so the
     * settings list and the home list each hold their own lambda.
     */
    val settingsStatusBarSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.statusBarsPadding())
    }
    /**
     * Both the title and the subtitle come from string resources. The LazyItemScope receiver lets
     * this lambda be passed directly as item content.
     */
    val settingsPageTitle: @Composable LazyItemScope.() -> Unit = {
        RpPageTitle(stringResource(R.string.setting_page_title), stringResource(R.string.setting_subtitle))
    }
    /**
     * The three section headers differ only in their string key. Each is a single RpSectionHeader
     * call.
     */
    val userIdentityHeader: @Composable LazyItemScope.() -> Unit = { RpSectionHeader(stringResource(R.string.user_identity)) }
    val promptAndMemoryHeader: @Composable LazyItemScope.() -> Unit = { RpSectionHeader(stringResource(R.string.prompt_and_memory_section)) }
    val systemAndDataHeader: @Composable LazyItemScope.() -> Unit = { RpSectionHeader(stringResource(R.string.system_and_data_section)) }
    val userDisplayNameLabel: @Composable () -> Unit = { Text(stringResource(R.string.user_display_name)) }
    /**
     * primary.copy(alpha = 0.7f) keeps the theme's primary hue at 70 percent opacity. Because the
     * color is read during composition, the tint follows theme changes.
     */
    val userDisplayNameIcon: @Composable () -> Unit = { Icon(Icons.Rounded.Person, null, Modifier.size(20.dp), MaterialTheme.colorScheme.primary.copy(alpha = 0.7f)) }
    /**
     * The RowScope receiver means this lambda must be drawn inside a Row, such as button content.
     * It lays out a 16 dp close icon, a 4 dp gap and then labelMedium text, left to right.
     */
    val clearUserAvatarButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Rounded.Close, null, Modifier.size(16.dp))
        Spacer(Modifier.width(4.dp))
        Text(stringResource(R.string.clear_user_avatar), style = MaterialTheme.typography.labelMedium)
    }
    val userPersonaLabel: @Composable () -> Unit = { Text(stringResource(R.string.user_persona_description)) }
    /**
     * The 13 dp image icon is tinted onPrimary and carries a content description. It is the only
     * non-text way this slot identifies itself to accessibility services.
     */
    val chooseUserAvatarBadge: @Composable () -> Unit = {
        Box(contentAlignment = Alignment.Center) { Icon(Icons.Rounded.Image, stringResource(R.string.choose_user_avatar), Modifier.size(13.dp), MaterialTheme.colorScheme.onPrimary) }
    }
    /**
     * An 18 dp arrow tinted onSurfaceVariant at half opacity. The AutoMirrored variant flips to
     * point left in right-to-left layouts.
     */
    val trailingArrowIcon1: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Rounded.KeyboardArrowRight, null, Modifier.size(18.dp), MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f)) }

    /**
     * Text-only button content styled inline: primary color, SemiBold weight and labelMedium, so
     * it does not depend on the button's own content color.
     */
    val presetButtonContent: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.preset), color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelMedium)
    }
    /**
     * Draws exactly like trailingArrowIcon1, as a separate instance.
     */
    val trailingArrowIcon2: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Rounded.KeyboardArrowRight, null, Modifier.size(18.dp), MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f)) }

    /**
     * The label and helper are separate lambdas, so a caller can place them in distinct label and
     * supporting-text slots.
     */
    val summaryModelConfigLabel: @Composable () -> Unit = { Text(stringResource(R.string.summary_model_config)) }
    val summaryModelConfigHelper: @Composable () -> Unit = { Text(stringResource(R.string.summary_model_config_helper)) }
    val followGlobalModelLabel: @Composable () -> Unit = { Text(stringResource(R.string.follow_global_model)) }
    /**
     * This and trailingArrowIcon4 repeat the trailingArrowIcon1 drawing, each as its own instance.
     */
    val trailingArrowIcon3: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Rounded.KeyboardArrowRight, null, Modifier.size(18.dp), MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f)) }
    val trailingArrowIcon4: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Rounded.KeyboardArrowRight, null, Modifier.size(18.dp), MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f)) }

    /**
     * Renders the home screen with one item in each recent list. selectedPage is not set, so the
     * MainUiState.Normal default decides which page shows. recentContents holds the same three
     * items ordered by updatedAt, from 3 down to 1. MainHomeResourceState(24, 7) is positional and
     * matches the named characterCount = 24, worldBookCount = 7 in settingsPreview. onIntent = {}
     * drops every intent, so interactions change nothing.
     */
    val homePreview: @Composable () -> Unit = {
        MainLayout(
            state = MainUiState.Normal(
                homeState = MainHomeState(
                    resources = MainHomeResourceState(24, 7),
                    recentChats = MainRecentChatsState.Content(
                        listOf(
                            MainChatSessionGroup(
                                characterId = "1",
                                groupTitle = "Luna",
                                sessions = listOf(
                                    MainChatSessionItem(
                                        sessionId = "1",
                                        characterId = "1",
                                        characterName = "Luna",
                                        title = "Night train",
                                        preview = "The city lights recede beyond the window.",
                                        chatRounds = 18,
                                        time = "06-15 21:30",
                                        updatedAt = 1L,
                                    ),
                                ),
                            ),
                        ),
                    ),
                    recentGroupChats = MainRecentGroupChatsState.Content(
                        listOf(
                            MainGroupChatSessionItem(
                                sessionId = "1",
                                title = "Expedition team",
                                participantSummary = "Luna, Aster, Rowan",
                                preview = "We should reach the ruins before sunrise.",
                                chatRounds = 42,
                                time = "06-15 22:10",
                                updatedAt = 2L,
                            ),
                        ),
                    ),
                    recentStories = MainRecentStoriesState.Content(
                        listOf(
                            MainStoryItem(
                                id = 1L,
                                title = "Rain over the old city",
                                preview = "The station clock stopped at midnight.",
                                wordCount = 12840,
                                time = "06-15 22:30",
                                updatedAt = 3L,
                            ),
                        ),
                    ),
                    recentContents = listOf(
                        MainStoryItem(
                            id = 1L,
                            title = "Rain over the old city",
                            preview = "The station clock stopped at midnight.",
                            wordCount = 12840,
                            time = "06-15 22:30",
                            updatedAt = 3L,
                        ),
                        MainGroupChatSessionItem(
                            sessionId = "1",
                            title = "Expedition team",
                            participantSummary = "Luna, Aster, Rowan",
                            preview = "We should reach the ruins before sunrise.",
                            chatRounds = 42,
                            time = "06-15 22:10",
                            updatedAt = 2L,
                        ),
                        MainChatSessionItem(
                            sessionId = "1",
                            characterId = "1",
                            characterName = "Luna",
                            title = "Night train",
                            preview = "The city lights recede beyond the window.",
                            chatRounds = 18,
                            time = "06-15 21:30",
                            updatedAt = 1L,
                        ),
                    ),
                ),
                settingsState = MainSettingsState(
                    user = MainUserIdentityState(
                        userName = "You",
                        userDescription = "",
                        userDescriptionPreview = "",
                        avatarState = MainUserAvatarState.None,
                    ),
                    provider = MainProviderSettingsState.Empty,
                    promptBehavior = MainPromptBehaviorState(
                        postProcessing = MainProviderPostProcessingState.Unavailable,
                        exampleDialogueBehavior = ExampleDialogueBehavior.default,
                        memoryEnabled = false,
                        includeSystemPrompt = true,
                        streamingEnabled = true,
                    ),
                    worldInfoBudget = MainWorldInfoBudgetState(
                        budgetPercent = 25,
                        budgetCap = 0,
                        overflowAlert = true,
                    ),
                    summaryState = MainSummarySettingsState(
                        autoSummaryEnabled = false,
                        triggerMessageCount = 20,
                        wordsLimit = 500,
                        maxMessagesPerRequest = 0,
                        responseTokens = 800,
                        injectionState = MainSummaryInjectionState.AfterMain,
                    ),
                    debug = MainDebugSettingsState(
                        longPressCopyEnabled = false,
                    ),
                ),
            ),
            onIntent = {},
        )
    }

    /**
     * Opens on MainPage.Settings with every home list Empty. Compared with homePreview, several
     * settings appear in their opposite form: provider Empty versus Available, post-processing
     * Unavailable versus Available with Strict mode, and summary injection AfterMain versus InChat
     * at depth 4 with the System role. Memory, auto-summary and long-press copy are off there and
     * on here. The provider entry records only hasApiKey = true, and no key value is held in the
     * state.
     */
    val settingsPreview: @Composable () -> Unit = {
        MainLayout(
            state = MainUiState.Normal(
                selectedPage = MainPage.Settings,
                homeState = MainHomeState(
                    resources = MainHomeResourceState(characterCount = 24, worldBookCount = 7),
                    recentChats = MainRecentChatsState.Empty,
                    recentGroupChats = MainRecentGroupChatsState.Empty,
                    recentStories = MainRecentStoriesState.Empty,
                ),
                settingsState = MainSettingsState(
                    user = MainUserIdentityState(
                        userName = "Traveler",
                        userDescription = "A traveler exploring AI worlds.",
                        userDescriptionPreview = "A traveler exploring AI worlds.",
                        avatarState = MainUserAvatarState.None,
                    ),
                    provider = MainProviderSettingsState.Available(
                        selectedProviderId = 1L,
                        providers = listOf(
                            MainProviderItem(
                                id = 1L,
                                displayName = "DeepSeek V3",
                                baseUrl = "https://api.deepseek.com/v1",
                                selectedModel = "deepseek-chat",
                                hasApiKey = true,
                            ),
                        ),
                        parameters = MainGenerationParametersState(
                            temperature = 0.8f,
                            topP = 0.95f,
                            maxOutputTokens = 4096,
                            contextWindowTokens = 32768,
                        ),
                    ),
                    promptBehavior = MainPromptBehaviorState(
                        postProcessing = MainProviderPostProcessingState.Available(
                            mode = PromptPostProcessingMode.Strict,
                        ),
                        exampleDialogueBehavior = ExampleDialogueBehavior.Normal,
                        memoryEnabled = true,
                        includeSystemPrompt = true,
                        streamingEnabled = true,
                    ),
                    worldInfoBudget = MainWorldInfoBudgetState(
                        budgetPercent = 25,
                        budgetCap = 2048,
                        overflowAlert = true,
                    ),
                    summaryState = MainSummarySettingsState(
                        autoSummaryEnabled = true,
                        triggerMessageCount = 20,
                        wordsLimit = 500,
                        maxMessagesPerRequest = 0,
                        responseTokens = 800,
                        injectionState = MainSummaryInjectionState.InChat(
                            depth = 4,
                            role = SummaryInjectionRole.System,
                        ),
                    ),
                    debug = MainDebugSettingsState(
                        longPressCopyEnabled = true,
                    ),
                ),
            ),
            onIntent = {},
        )
    }
}
