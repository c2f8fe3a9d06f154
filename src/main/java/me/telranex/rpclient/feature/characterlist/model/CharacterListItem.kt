package me.telranex.rpclient.feature.characterlist.model

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap

/**
 * One card; avatar stays null until the card has been on screen (or when it has none).
 */
data class CharacterListItem(
    val id: Long,
    val name: String,
    val description: String,
    val tags: List<String>,
    val avatarInitial: String,
    val accent: Color,
    val avatar: ImageBitmap? = null,
)
