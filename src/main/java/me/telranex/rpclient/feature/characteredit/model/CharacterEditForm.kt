package me.telranex.rpclient.feature.characteredit.model

/**
 * The editable fields of a `character` row. roleplayInstructions is the character note
 * (depthPromptPrompt); avatar and originalAvatar are file uuids, blank for none, originalAvatar
 * being the one stored. llmProviderId null follows the global model; characterLorebookId 0 is none.
 */
data class CharacterEditForm(
    val id: Long,
    val name: String,
    val avatar: String = "",
    val originalAvatar: String = "",
    val characterTags: List<String> = emptyList(),
    val description: String = "",
    val roleplayInstructions: String = "",
    val depthPromptDepth: Int = 4,
    val depthPromptRole: Int = 0,
    val firstMessage: List<String> = listOf(""),
    val personality: String = "",
    val scenario: String = "",
    val examplesOfDialogue: String = "",
    val alternateGreetings: List<String> = emptyList(),
    val postHistoryInstructions: String = "",
    val systemPrompt: String = "",
    val creator: String = "",
    val characterVersion: String = "",
    val creatorNotes: String = "",
    val extensionsJson: String = "{}",
    val characterLorebookId: Long = 0,
    val llmProviderId: Long? = null,
)
