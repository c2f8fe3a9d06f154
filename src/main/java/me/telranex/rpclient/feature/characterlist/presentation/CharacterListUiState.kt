package me.telranex.rpclient.feature.characterlist.presentation

import me.telranex.rpclient.feature.characterlist.model.CharacterListItem
import me.telranex.rpclient.libs.character.ImportPhase

sealed class CharacterListUiState {
    data object None : CharacterListUiState()

    /**
     * characters are those that match query; totalCount counts all of them.
     */
    data class Normal(
        val selectedCharacterId: Long?,
        val characters: List<CharacterListItem>,
        val query: String = "",
        val totalCount: Int = characters.size,
        val dialogState: CharacterListDialogState = CharacterListDialogState.None,
    ) : CharacterListUiState()

    data class Finished(val previous: CharacterListUiState) : CharacterListUiState()
}

sealed class CharacterListDialogState {
    data object None : CharacterListDialogState()
    data class Importing(val phase: ImportPhase, val done: Int, val total: Int) : CharacterListDialogState()

    /** After several cards; the low budget question follows when lowBudgetLorebookIds is not empty. */
    data class ImportResult(val imported: Int, val failed: Int, val lowBudgetLorebookIds: List<Long>) : CharacterListDialogState()

    /** Imported world books whose own token budget is below the global one; batch when several cards came. */
    data class LowWorldBookBudget(val lorebookIds: List<Long>, val batch: Boolean) : CharacterListDialogState()
}
