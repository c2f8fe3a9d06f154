package me.telranex.rpclient.feature.groupchatcreate.model

/**
 * The opening-message choice for the selected members (candidates). contentVersion goes up each
 * time the candidates are rebuilt.
 */
data class GroupChatCreateGreetingState(
    val candidates: List<GroupChatGreetingCharacterItem>,
    val contentVersion: Long,
    val selectedGreetingIndex: Int,
    val mode: GroupChatGreetingMode = GroupChatGreetingMode.RandomPerCharacter,
    val selectedCharacterId: Long? = candidates.firstOrNull()?.id,
    val customGreeting: String = "",
)
