package me.telranex.rpclient.feature.chat.model

/**
 * The session as the screen shows it; notes is the session's user note.
 */
data class ChatSessionItem(
    val id: Long,
    val title: String,
    val scenePrompt: String,
    val notes: String,
    val userPersonaName: String,
    val userPersonaDescription: String,
    val userPersonaAvatarUrl: String,
    val isGroup: Boolean,
    val openingPages: Int,
    val characterIds: Set<Long>,
)
