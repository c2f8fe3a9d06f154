/*
 * Enums shared by prompt building: the generation mode, whose trigger names world-book entries
 * filter on; where the summary is injected and with which role; the per-provider post-processing
 * mode, stored as an integer; the sources shown in the prompt inspector; and the reasons a part
 * was left out. Post-processing modes and summary roles are read back from stored values, and
 * unknown values fall back to a default rather than failing.
 */
package me.telranex.rpclient.libs.prompt

import androidx.annotation.StringRes
import me.telranex.rpclient.R
import me.telranex.rpclient.libs.llm.model.LLMMessageRole

/** What a generation asks for; world-book `triggers` filter on [triggerName]. */
enum class PromptGenerationMode(val triggerName: String) {
    /**
     * triggerName is compared with the entries of an entry's triggers list. An entry whose list is
     * empty activates in every mode.
     */
    Normal("normal"),
    Continue("continue"),
    Impersonate("impersonate"),
    Regenerate("regenerate"),
}

/** Where the chat summary goes: around the main prompt, inside the history (depth + role), or nowhere. */
enum class SummaryInjectionPosition { BeforeMain, AfterMain, None, InChat }

/**
 * PromptSettings.fromAppModel reads this from the setting by entry name with valueOf; a name that
 * is not found becomes System.
 */
enum class SummaryInjectionRole {
    System, User, Assistant;

    /**
     * The when covers every entry, so adding an entry fails to compile until it gets a mapping
     * here.
     */
    fun toMessageRole(): LLMMessageRole = when (this) {
        System -> LLMMessageRole.System
        User -> LLMMessageRole.User
        Assistant -> LLMMessageRole.Assistant
    }
}

/** Stored per provider as [value] in `llm_providers.promptPostProcessingMode`. */
enum class PromptPostProcessingMode(val value: Int, @StringRes val labelRes: Int) {
    /**
     * value is the stored integer, so renumbering an entry changes how providers already saved are
     * read.
     */
    None(0, R.string.prompt_post_processing_none),
    Merge(1, R.string.prompt_post_processing_merge),
    SemiStrict(2, R.string.prompt_post_processing_semi_strict),
    Strict(3, R.string.prompt_post_processing_strict),
    SingleUser(4, R.string.prompt_post_processing_single_user);

    companion object {
        /**
         * An unknown stored value becomes None, so that provider's messages are sent without
         * reshaping.
         */
        fun fromValue(value: Int): PromptPostProcessingMode = entries.firstOrNull { it.value == value } ?: None
    }
}

/** Where a part of the prompt came from, as shown in the prompt inspector. */
enum class PromptSource(@StringRes val labelRes: Int) {
    /**
     * The finalizer merges messages from several sources and keeps each source once, so one item
     * can list several of these.
     */
    Main(R.string.prompt_source_main),
    Auxiliary(R.string.prompt_source_auxiliary),
    CharacterCard(R.string.prompt_source_character_card),
    CharacterDescription(R.string.prompt_source_character_description),
    CharacterPersonality(R.string.prompt_source_character_personality),
    CharacterNote(R.string.prompt_source_character_note),
    CharacterReplyNudge(R.string.prompt_source_character_reply_nudge),
    Scenario(R.string.prompt_source_scenario),
    Examples(R.string.prompt_source_examples),
    NewChat(R.string.prompt_source_new_chat),
    History(R.string.prompt_source_history),
    Summary(R.string.prompt_source_summary),
    UserPersona(R.string.prompt_source_user_persona),
    UserNote(R.string.prompt_source_user_note),
    /**
     * The activator tags entries left out by the world-info budget with this source.
     */
    WorldInfo(R.string.prompt_source_world_info),
    PostHistory(R.string.prompt_source_post_history),
    Continue(R.string.prompt_source_continue),
    Impersonation(R.string.prompt_source_impersonation),
    GroupIdentity(R.string.prompt_source_group_identity),
    GroupNudge(R.string.prompt_source_group_nudge),
    /**
     * Marks the user turn that Strict inserts; it holds no content from the settings.
     */
    PostProcessing(R.string.prompt_source_post_processing),
    StoryMain(R.string.prompt_source_story_main),
    StoryMemory(R.string.prompt_source_story_memory),
    StorySummary(R.string.prompt_source_story_summary),
    StoryAuthorNote(R.string.prompt_source_story_author_note),
    StoryCharacter(R.string.prompt_source_story_character),
    StoryDocument(R.string.prompt_source_story_document),
    StoryContinuationGuidance(R.string.prompt_source_story_continuation_guidance),
    StoryTask(R.string.prompt_source_story_task),
    Other(R.string.prompt_source_other),
}

/**
 * PromptInspection.worldInfoOverflowed tests for WorldInfoBudget, so omissions for other reasons
 * do not count as an overflow.
 */
enum class PromptOmissionReason(@StringRes val labelRes: Int) {
    ContextBudget(R.string.prompt_omission_context_budget),
    WorldInfoBudget(R.string.prompt_omission_world_info_budget),
}
