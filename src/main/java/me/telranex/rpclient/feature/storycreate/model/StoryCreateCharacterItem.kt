package me.telranex.rpclient.feature.storycreate.model

/**
 * lorebookId and lorebookName name the character's linked world book, null when it has none.
 */
data class StoryCreateCharacterItem(
    val id: Long,
    val name: String,
    val description: String,
    val tags: List<String>,
    val lorebookId: Long?,
    val lorebookName: String?,
)
