package me.telranex.rpclient.feature.chatcreate.model

/**
 * What the new chat is made from; the first message is picked by its index among the greetings.
 */
data class ChatCreateForm(
    val selectedCharacterId: Long? = null,
    val selectedFirstMessageIndex: Int = 0,
    val selectedLorebookEntryIds: Set<Long> = emptySet(),
    val title: String = "",
    val userNote: String = "",
)
