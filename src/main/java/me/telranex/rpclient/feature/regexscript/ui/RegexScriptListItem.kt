/*
 * Renders one lazy-list row by index, wrapping the script's card in DraggableItem with the shared
 * dragDropState. The script id is the item key, and the Boolean given to content becomes the
 * card's dragging flag.
 */
package me.telranex.rpclient.feature.regexscript.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import me.telranex.rpclient.feature.regexscript.presentation.RegexScriptUiIntent
import me.telranex.rpclient.libs.regex.RegexScript
import me.telranex.rpclient.ui.widgets.DraggableItem
import me.telranex.rpclient.ui.widgets.LazyListDragDropState

class RegexScriptListItem(
    private val items: List<RegexScript>,
    private val dragDropState: LazyListDragDropState,
    private val emitIntent: (RegexScriptUiIntent) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val script = items[index]
        scope.DraggableItem(
            state = dragDropState,
            key = script.id,
            content = { RegexScriptItemContent(script = script, emitIntent = emitIntent)(it) },
        )
    }
}
