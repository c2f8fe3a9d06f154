package me.telranex.rpclient.feature.storyeditor.model

/**
 * A character of the library in the story settings; sortOrder counts among the selected ones.
 */
internal data class StoryCharacterOptionItem(
    val id: Long,
    val name: String,
    val sortOrder: Int,
    val selected: Boolean,
    val activationMode: StoryCharacterActivationMode,
)
