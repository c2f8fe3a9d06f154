package me.telranex.rpclient.feature.groupchat.ui

/** 把结束拖拽的调用转发到拖拽状态机。 */
internal class GroupMemberDragEndAction(
    private val receiver: GroupMemberDragDropState,
) : () -> Unit {
    /**
     * Only calls onDragEnd; with no active drag, state resets without invoking mOnDragEnd.
     */
    override fun invoke() {
        receiver.onDragEnd()
    }
}
