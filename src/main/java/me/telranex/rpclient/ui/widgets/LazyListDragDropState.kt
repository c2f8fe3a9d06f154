package me.telranex.rpclient.ui.widgets

import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.zIndex

/**
 * Drag state of a keyed LazyColumn. While a row is dragged, crossing the middle of a visible
 * neighbour calls onMove(draggedKey, neighbourKey); the caller reorders its list, and the dragged
 * row stays under the finger through dragOffset.
 */
class LazyListDragDropState(
    private val mListState: LazyListState,
    private val mOnMove: (fromKey: Any, toKey: Any) -> Unit,
    private val mOnDragEnd: () -> Unit,
) {
    var draggingKey: Any? by mutableStateOf(null)
        private set

    private var mInitialOffset = 0
    private var mDraggedDelta by mutableFloatStateOf(0f)
    private var mLastTargetKey: Any? = null
    private var mLastOffset = 0

    private fun itemOf(key: Any?) = mListState.layoutInfo.visibleItemsInfo.firstOrNull { it.key == key }

    /** Visual offset of the dragged row from where the list lays it out now. */
    fun dragOffset(key: Any): Float {
        if (key != draggingKey) return 0f
        val item = itemOf(key) ?: return 0f
        return mInitialOffset + mDraggedDelta - item.offset
    }

    fun onDragStart(key: Any) {
        val item = itemOf(key) ?: return
        draggingKey = key
        mInitialOffset = item.offset
        mLastOffset = item.offset
        mDraggedDelta = 0f
        mLastTargetKey = null
    }

    fun onDrag(deltaY: Float) {
        val key = draggingKey ?: return
        mDraggedDelta += deltaY
        val item = itemOf(key) ?: return
        // A relaid dragged row may cross the same neighbour again.
        if (item.offset != mLastOffset) {
            mLastOffset = item.offset
            mLastTargetKey = null
        }
        val middle = mInitialOffset + mDraggedDelta + item.size / 2f
        val target = mListState.layoutInfo.visibleItemsInfo.firstOrNull {
            it.key != key && middle > it.offset + it.size * 0.25f && middle < it.offset + it.size * 0.75f
        } ?: return
        if (target.key == mLastTargetKey) return
        mLastTargetKey = target.key
        mOnMove(key, target.key)
    }

    fun onDragEnd() {
        if (draggingKey != null) mOnDragEnd()
        draggingKey = null
        mDraggedDelta = 0f
        mLastTargetKey = null
    }
}

@Composable
fun rememberLazyListDragDropState(
    listState: LazyListState,
    onMove: (fromKey: Any, toKey: Any) -> Unit,
    onDragEnd: () -> Unit = {},
): LazyListDragDropState {
    val move by rememberUpdatedState(onMove)
    val end by rememberUpdatedState(onDragEnd)
    return remember(listState) { LazyListDragDropState(listState, { from, to -> move(from, to) }, { end() }) }
}

/** A row of a list that a long press starts dragging; the dragged row is drawn raised above the others. */
@Composable
fun LazyItemScope.DraggableItem(
    state: LazyListDragDropState,
    key: Any,
    modifier: Modifier = Modifier,
    content: @Composable (isDragging: Boolean) -> Unit,
) {
    val dragging = state.draggingKey == key
    val rowModifier = if (dragging) {
        Modifier.zIndex(1f).graphicsLayer {
            translationY = state.dragOffset(key)
            shadowElevation = 8f
        }
    } else {
        Modifier.animateItem()
    }
    Box(
        modifier = modifier.then(rowModifier).pointerInput(state, key) {
            detectDragGesturesAfterLongPress(
                onDragStart = { state.onDragStart(key) },
                onDrag = { change, amount ->
                    change.consume()
                    state.onDrag(amount.y)
                },
                onDragEnd = state::onDragEnd,
                onDragCancel = state::onDragEnd,
            )
        },
    ) {
        content(dragging)
    }
}
