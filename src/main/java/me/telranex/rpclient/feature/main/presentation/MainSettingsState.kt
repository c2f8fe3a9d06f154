package me.telranex.rpclient.feature.main.presentation

import me.telranex.rpclient.feature.main.model.MainProviderItem
import me.telranex.rpclient.libs.prompt.ExampleDialogueBehavior
import me.telranex.rpclient.libs.prompt.PromptPostProcessingMode

data class MainSettingsState(
    val user: MainUserIdentityState,
    val provider: MainProviderSettingsState,
    val promptBehavior: MainPromptBehaviorState,
    val worldInfoBudget: MainWorldInfoBudgetState,
    val summaryState: MainSummarySettingsState,
    val debug: MainDebugSettingsState,
    val chatDataManagementState: MainChatDataManagementState = MainChatDataManagementState.Idle,
)

sealed class MainChatDataManagementState {
    data object Idle : MainChatDataManagementState()
    data object Importing : MainChatDataManagementState()
}

sealed class MainProviderSettingsState {
    data object Empty : MainProviderSettingsState()
    data class Available(
        val selectedProviderId: Long,
        val providers: List<MainProviderItem>,
        val parameters: MainGenerationParametersState,
    ) : MainProviderSettingsState()
}

/**
 * The generation parameters of the selected provider.
 */
data class MainGenerationParametersState(
    val temperature: Float,
    val topP: Float,
    val maxOutputTokens: Int,
    val contextWindowTokens: Int,
)

data class MainPromptBehaviorState(
    val postProcessing: MainProviderPostProcessingState,
    val exampleDialogueBehavior: ExampleDialogueBehavior,
    val memoryEnabled: Boolean,
    val includeSystemPrompt: Boolean,
    val streamingEnabled: Boolean,
)

/**
 * Post-processing is a setting of the selected provider, so it is unavailable without one.
 */
sealed class MainProviderPostProcessingState {
    data object Unavailable : MainProviderPostProcessingState()
    data class Available(val mode: PromptPostProcessingMode) : MainProviderPostProcessingState()
}

data class MainDebugSettingsState(
    val longPressCopyEnabled: Boolean,
)
