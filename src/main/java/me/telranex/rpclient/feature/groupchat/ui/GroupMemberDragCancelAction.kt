/*
 * Ends the drag on the given state when invoked, via onDragEnd.
 */
package me.telranex.rpclient.feature.groupchat.ui

/** 把结束拖拽的清理动作桥接到拖拽状态机。 */
internal class GroupMemberDragCancelAction(
    private val receiver: GroupMemberDragDropState,
) : () -> Unit {
    override fun invoke() {
        receiver.onDragEnd()
    }
}
