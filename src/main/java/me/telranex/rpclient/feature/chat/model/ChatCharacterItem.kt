package me.telranex.rpclient.feature.chat.model

import androidx.compose.ui.graphics.Color

/**
 * avatarUrl is the avatar file path, empty when the character has none (initials are shown).
 */
data class ChatCharacterItem(
    val id: Long,
    val name: String,
    val description: String,
    val personality: String,
    val scenario: String,
    val firstMessage: String,
    val tags: String,
    val avatarUrl: String,
    val initials: String,
    val accent: Color,
)
