package me.telranex.rpclient.feature.storycreate.model

/**
 * What the new story is made from; characterModes keeps the order in which characters were picked.
 */
internal data class StoryCreateForm(
    val title: String = "",
    val characterModes: Map<Long, StoryCreateCharacterActivationMode> = emptyMap(),
    val selectedLorebookEntryIds: Set<Long> = emptySet(),
) {
    val selectedCharacterIds: Set<Long> get() = characterModes.keys

    fun activationModeOf(characterId: Long): StoryCreateCharacterActivationMode =
        characterModes[characterId] ?: StoryCreateCharacterActivationMode.Auto
}
