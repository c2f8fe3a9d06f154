package me.telranex.rpclient.feature.main.model

enum class MainHomeItemType {
    Chat,
    GroupChat,
    Story
}

/**
 * One item of the home lists; itemId is the session or story id as text.
 */
data class MainHomeItemSelection(
    val type: MainHomeItemType,
    val itemId: String,
)
