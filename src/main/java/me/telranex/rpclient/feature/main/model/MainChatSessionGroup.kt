package me.telranex.rpclient.feature.main.model

import me.telranex.rpclient.feature.main.model.items.MainChatSessionItem

/**
 * The chats of one character, newest first.
 */
data class MainChatSessionGroup(
    val characterId: String,
    val groupTitle: String,
    val sessions: List<MainChatSessionItem>,
)
