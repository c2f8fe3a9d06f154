/*
 * Holds short-lived drag state for a member list. Layout reports each member's vertical bounds,
 * onDragStart records the pressed member's top, onDrag adds up the deltas and reports the nearest
 * neighbour crossed through mOnMove, and onDragEnd resets everything. dragOffset keeps the item
 * under the finger as reorders move its layout position. Bounds must be reported before
 * onDragStart, or the drag never begins.
 */
package me.telranex.rpclient.feature.groupchat.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * 群聊成员列表的短期拖拽状态机。
 *
 * 该类维护命中测试所需的成员边界，越过目标成员时回调 mOnMove，拖拽结束时回调 mOnDragEnd。
 */
internal class GroupMemberDragDropState(
    private val mOnMove: (Long, Long) -> Unit,
    private val mOnDragEnd: () -> Unit,
) {

    var draggingCharacterId: Long? by mutableStateOf(null)
        private set

    private val mBounds = linkedMapOf<Long, GroupMemberBounds>()
    private var mInitialTop = 0f
    private var mDraggedDelta by mutableFloatStateOf(0f)
    private var mLastTargetCharacterId: Long? = null

    /** 剔除列表中已经消失的成员边界，避免离群坐标继续参与重排。 */
    fun retainCharacters(characterIds: Set<Long>) {
        mBounds.keys.retainAll(characterIds)
    }

    /** 记录每个成员在最近一次布局中的垂直范围；拖拽成员的位置变化后允许再次命中同一目标。 */
    fun updateBounds(characterId: Long, top: Float, height: Float) {
        val previousTop = mBounds[characterId]?.top
        mBounds[characterId] = GroupMemberBounds(top = top, height = height)
        val draggingCharacterId = draggingCharacterId
        // A changed top means a reorder has been laid out, so the same neighbour may become the
        // target again.
        if (draggingCharacterId != null && characterId == draggingCharacterId && previousTop != null && previousTop != top) {
            mLastTargetCharacterId = null
        }
    }

    /** 返回拖拽成员相对于自然布局位置的实时视觉偏移量。 */
    fun dragOffset(characterId: Long): Float {
        val draggingCharacterId = draggingCharacterId
        if (draggingCharacterId == null || characterId != draggingCharacterId) return 0f
        val bounds = mBounds[characterId] ?: return 0f
        // Example: the initial top is 100 and the delta is 70; after a swap lays the item out at
        // top 160, the offset is 100+70-160 = 10.
        return mInitialTop + mDraggedDelta - bounds.top
    }

    /** 开始拖拽被手势按压的成员项。 */
    fun onDragStart(characterId: Long) {
        // For an unknown member no drag starts, and later onDrag calls are ignored.
        val bounds = mBounds[characterId] ?: return
        draggingCharacterId = characterId
        mInitialTop = bounds.top
        mDraggedDelta = 0f
        mLastTargetCharacterId = null
    }

    /**
     * 累积一帧拖拽位移；向下拖时底边越过下方最近成员高度的 20%，
     * 或向上拖时顶边越过上方最近成员高度的 80%，即把该成员作为移动目标。
     */
    fun onDrag(characterId: Long, deltaY: Float) {
        if (draggingCharacterId != characterId) return
        mDraggedDelta += deltaY
        val bounds = mBounds[characterId] ?: return
        val draggedTop = mInitialTop + mDraggedDelta
        val draggedBottom = draggedTop + bounds.height
        // Neighbours are found from the member's current layout top, not its dragged position, and
        // the direction follows this frame's delta sign, with zero counted as downward.
        val target = if (deltaY >= 0f) {
            mBounds
                .filter { (id, itemBounds) -> id != characterId && itemBounds.top > bounds.top }
                .minByOrNull { (_, itemBounds) -> itemBounds.top }
                ?.takeIf { (_, itemBounds) -> draggedBottom > itemBounds.top + itemBounds.height * 0.2f }
        } else {
            mBounds
                .filter { (id, itemBounds) -> id != characterId && itemBounds.top < bounds.top }
                .maxByOrNull { (_, itemBounds) -> itemBounds.top }
                ?.takeIf { (_, itemBounds) -> draggedTop < itemBounds.top + itemBounds.height * 0.8f }
        }
        val targetCharacterId = target?.key ?: return
        // This stops repeated mOnMove calls for the same target until the layout moves the dragged
        // member.
        if (targetCharacterId == mLastTargetCharacterId) return
        mLastTargetCharacterId = targetCharacterId
        mOnMove(characterId, targetCharacterId)
    }

    /** 结束拖拽并清空所有short-lived预览状态。 */
    fun onDragEnd() {
        // The callback fires only for a real drag, so calling this again with no drag active just
        // resets the fields.
        if (draggingCharacterId != null) {
            mOnDragEnd()
        }
        draggingCharacterId = null
        mDraggedDelta = 0f
        mInitialTop = 0f
        mLastTargetCharacterId = null
    }
}
