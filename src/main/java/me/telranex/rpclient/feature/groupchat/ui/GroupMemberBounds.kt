package me.telranex.rpclient.feature.groupchat.ui

/**
 * 成员项的垂直边界。
 */
internal data class GroupMemberBounds(
    val top: Float,
    val height: Float,
)
