package me.telranex.rpclient.feature.storycreate.presentation

import me.telranex.rpclient.feature.storycreate.model.StoryCreateCharacterActivationMode

internal sealed class StoryCreateUiIntent {
    data object Init : StoryCreateUiIntent()
    data object Back : StoryCreateUiIntent()
    data object Create : StoryCreateUiIntent()
    data class ChangeTitle(val value: String) : StoryCreateUiIntent()
    data class ChangeCharacterQuery(val value: String) : StoryCreateUiIntent()
    data class ChangeLorebookQuery(val value: String) : StoryCreateUiIntent()
    data class ToggleCharacter(val characterId: Long) : StoryCreateUiIntent()
    data class SetCharacterActivationMode(val characterId: Long, val mode: StoryCreateCharacterActivationMode) : StoryCreateUiIntent()
    data class ToggleLorebook(val lorebookId: Long) : StoryCreateUiIntent()
    data class ToggleLorebookEntry(val entryId: Long) : StoryCreateUiIntent()
}
