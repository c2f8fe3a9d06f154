/*
 * Defines the three kinds of entry in the mixed recent list (chats, group chats and stories)
 * behind one interface with title, preview, time text and an updatedAt number. Each kind builds
 * its selection from its type and id, so a selection can be compared or stored without holding the
 * item.
 */
package me.telranex.rpclient.feature.main.model.items

import me.telranex.rpclient.feature.main.model.MainHomeItemSelection
import me.telranex.rpclient.feature.main.model.MainHomeItemType

/**
 * An entry of the mixed recent list; [selection] names it for open, rename and delete.
 */
sealed interface MainHomeItem {
    val title: String
    val preview: String
    val time: String
    val updatedAt: Long
    val selection: MainHomeItemSelection
}

data class MainChatSessionItem(
    val sessionId: String,
    val characterId: String,
    val characterName: String,
    override val title: String,
    override val preview: String,
    val chatRounds: Int,
    override val time: String,
    override val updatedAt: Long,
) : MainHomeItem {
    override val selection get() = MainHomeItemSelection(MainHomeItemType.Chat, sessionId)
}

data class MainGroupChatSessionItem(
    val sessionId: String,
    override val title: String,
    val participantSummary: String,
    override val preview: String,
    val chatRounds: Int,
    override val time: String,
    override val updatedAt: Long,
) : MainHomeItem {
    override val selection get() = MainHomeItemSelection(MainHomeItemType.GroupChat, sessionId)
}

data class MainStoryItem(
    val id: Long,
    override val title: String,
    override val preview: String,
    val wordCount: Int,
    override val time: String,
    override val updatedAt: Long,
) : MainHomeItem {
    /**
     * Story ids are Long and are turned into text to fit the String itemId. A story and a chat
     * with the same id text still differ by type.
     */
    override val selection get() = MainHomeItemSelection(MainHomeItemType.Story, id.toString())
}
