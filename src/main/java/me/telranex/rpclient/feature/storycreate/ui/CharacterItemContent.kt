/*
 * Renders one character row of a lazy list: the instance holds the item list, the current Normal
 * state and an emit callback, and Compose calls it once per index. It reads the row's selection
 * and activation mode from the form and turns a click or mode change into intents carrying the
 * item id.
 */
package me.telranex.rpclient.feature.storycreate.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import me.telranex.rpclient.feature.storycreate.model.StoryCreateCharacterItem
import me.telranex.rpclient.feature.storycreate.presentation.StoryCreateUiIntent
import me.telranex.rpclient.feature.storycreate.presentation.StoryCreateUiState

internal class CharacterItemContent(
    private val items: List<StoryCreateCharacterItem>,
    private val state: StoryCreateUiState.Normal,
    private val controlsEnabled: Boolean,
    private val emit: (StoryCreateUiIntent) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the list lookup throws.
        val item = items[index]
        val contains = state.form.selectedCharacterIds.contains(item.id)
        val mode = state.form.activationModeOf(item.id)
        CharacterOption(
            item = item,
            selected = contains,
            mode = mode,
            enabled = controlsEnabled,
            onClick = { emit(StoryCreateUiIntent.ToggleCharacter(item.id)) },
            onModeChange = { activationMode ->
                emit(StoryCreateUiIntent.SetCharacterActivationMode(item.id, activationMode))
            }
        )
    }
}
