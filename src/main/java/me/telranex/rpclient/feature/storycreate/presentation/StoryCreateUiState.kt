package me.telranex.rpclient.feature.storycreate.presentation

import me.telranex.rpclient.feature.storycreate.model.StoryCreateCharacterItem
import me.telranex.rpclient.feature.storycreate.model.StoryCreateForm
import me.telranex.rpclient.feature.storycreate.model.StoryCreateLorebookGroupItem

internal sealed class StoryCreateUiState {
    /**
     * The visible lists are the full ones filtered by the two queries.
     */
    data class Normal(
        val loadState: StoryCreateLoadState,
        val form: StoryCreateForm = StoryCreateForm(),
        val characters: List<StoryCreateCharacterItem> = emptyList(),
        val visibleCharacters: List<StoryCreateCharacterItem> = characters,
        val characterQuery: String = "",
        val lorebookQuery: String = "",
        val lorebookGroups: List<StoryCreateLorebookGroupItem> = emptyList(),
        val visibleLorebookGroups: List<StoryCreateLorebookGroupItem> = lorebookGroups,
    ) : StoryCreateUiState()

    data class Finished(val previous: StoryCreateUiState) : StoryCreateUiState()
}
