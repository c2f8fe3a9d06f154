package me.telranex.rpclient.libs.prompt

import me.telranex.rpclient.libs.AppModel

/**
 * The prompt-manager texts and switches a build reads from the settings. Texts may hold macros;
 * the formats hold `{{personality}}`, `{{scenario}}`, `{{persona}}`, `{0}` (world info) and
 * `{{summary}}`; the group prompts `{{group}}` (the member names). World-info budget: percent of the
 * prompt budget, capped by worldInfoBudgetCap tokens when that is above zero.
 */
data class PromptSettings(
    val mainPrompt: String = "Write {{char}}'s next reply in a fictional chat between {{char}} and {{user}}.",
    val auxiliaryPrompt: String = "",
    val postHistoryPrompt: String = "",
    val newChatPrompt: String = "[Start a new chat]",
    val newExampleChatPrompt: String = "[Example Chat]",
    val continueNudge: String = "[Continue your last message without repeating its original content.]",
    val impersonationPrompt: String = "[Write your next reply from the point of view of {{user}}. Don't write as {{char}}.]",
    val personalityFormat: String = "{{char}}'s personality: {{personality}}",
    val scenarioFormat: String = "Scenario: {{scenario}}",
    val userPersonaFormat: String = "{{persona}}",
    val worldInfoFormat: String = "{0}",
    val replaceEmptyMessage: String = "",
    val includeThinkContext: Boolean = false,
    val includeSystemPrompt: Boolean = true,
    val summaryPosition: SummaryInjectionPosition = SummaryInjectionPosition.AfterMain,
    val summaryDepth: Int = 4,
    val summaryRole: SummaryInjectionRole = SummaryInjectionRole.System,
    val summaryTemplate: String = "[Summary of the story so far: {{summary}}]",
    val worldInfoBudgetPercent: Int = 25,
    val worldInfoBudgetCap: Int = 0,
    val groupNudgePrompt: String = "[Write the next reply only as {{char}}.]",
    val newGroupChatPrompt: String = "[Start a new group chat. Group members: {{group}}]",
    val storyMainPrompt: String = "You are a co-author. Continue the story in its language, style, tense and point of view.",
    val storyContinuePrompt: String = "[Continue the story from where the text stops. Write only the new text.]",
) {
    fun worldInfoBudget(promptBudget: Int): Int = (promptBudget.toLong() * worldInfoBudgetPercent / 100).toInt()
        .let { if (worldInfoBudgetCap > 0) minOf(it, worldInfoBudgetCap) else it }

    companion object {
        /** The settings the chat and group chat builds read from [AppModel]. */
        fun fromAppModel() = PromptSettings(
            includeThinkContext = AppModel.memoryEnabled,
            includeSystemPrompt = AppModel.includeSystemPrompt,
            summaryPosition = runCatching { SummaryInjectionPosition.valueOf(AppModel.summaryInjectionPosition) }.getOrDefault(SummaryInjectionPosition.AfterMain),
            summaryDepth = AppModel.summaryInjectionDepth,
            summaryRole = runCatching { SummaryInjectionRole.valueOf(AppModel.summaryInjectionRole) }.getOrDefault(SummaryInjectionRole.System),
            worldInfoBudgetPercent = AppModel.worldInfoBudgetPercent,
            worldInfoBudgetCap = AppModel.worldInfoBudgetCap,
        )
    }
}
