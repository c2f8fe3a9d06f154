/*
 * Draws one lorebook group card per lazy-list index, passing the shared emit callback through so
 * the card can send intents.
 */
package me.telranex.rpclient.feature.storyeditor.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import me.telranex.rpclient.feature.storyeditor.model.StoryLorebookGroupItem
import me.telranex.rpclient.feature.storyeditor.presentation.StoryEditorUiIntent

/**
 * 世界书单条 item 组件类：绘制世界书分组卡片。
 */
internal class LorebookSettingsItemContent(
    private val items: List<StoryLorebookGroupItem>,
    private val emit: (StoryEditorUiIntent) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // The index must lie within items, or the lookup throws.
        val group = items[index]
        LorebookGroupCard(
            group = group,
            emit = emit,
        )
    }
}
