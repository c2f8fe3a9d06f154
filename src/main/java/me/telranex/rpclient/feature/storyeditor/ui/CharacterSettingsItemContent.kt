/*
 * Draws one character row of a lazy list by index, wrapping its card in a draggable item and
 * deciding whether the card's move-up and move-down controls are enabled from where the character
 * sits among the selected characters.
 */
package me.telranex.rpclient.feature.storyeditor.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import me.telranex.rpclient.feature.storyeditor.model.StoryCharacterOptionItem
import me.telranex.rpclient.feature.storyeditor.presentation.StoryEditorPageState
import me.telranex.rpclient.feature.storyeditor.presentation.StoryEditorUiIntent
import me.telranex.rpclient.ui.widgets.DraggableItem
import me.telranex.rpclient.ui.widgets.LazyListDragDropState

/**
 * 角色设定单条 item 组件类：绘制可拖动的角色卡。
 */
internal class CharacterSettingsItemContent(
    private val items: List<StoryCharacterOptionItem>,
    private val settings: StoryEditorPageState.Settings,
    private val dragDropState: LazyListDragDropState,
    private val selectedCount: Int,
    private val emit: (StoryEditorUiIntent) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val character = items[index]
        // 该角色在已选角色中的位置，未选中时为 -1
        val selectedIndex = settings.characters
            .filter { it.selected }
            .indexOfFirst { it.id == character.id }
        // The drag key is the character id, so drag state follows the character when rows reorder;
        // for example, with three selected characters and selectedCount 3, the second
        // (selectedIndex 1) can move both ways, while the third (2) can only move up.
        DraggableItem(
            state = dragDropState,
            key = character.id,
        ) { _ ->
            CharacterSettingCard(
                character = character,
                canMoveUp = character.selected && selectedIndex > 0,
                canMoveDown = character.selected && selectedIndex >= 0 && selectedIndex < selectedCount - 1,
                emit = emit,
            )
        }
    }
}
