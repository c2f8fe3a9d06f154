/*
 * Holds everything the home screen shows: resource counts, three recent sections that are each
 * Empty or Content, the merged recent list, and which chat groups are collapsed.
 */
package me.telranex.rpclient.feature.main.presentation

import me.telranex.rpclient.feature.main.model.MainChatSessionGroup
import me.telranex.rpclient.feature.main.model.items.MainGroupChatSessionItem
import me.telranex.rpclient.feature.main.model.items.MainHomeItem
import me.telranex.rpclient.feature.main.model.items.MainStoryItem

data class MainHomeState(
    val resources: MainHomeResourceState,
    val recentChats: MainRecentChatsState,
    val recentGroupChats: MainRecentGroupChatsState,
    val recentStories: MainRecentStoriesState,
    /** Chats, group chats and stories together, newest first. */
    val recentContents: List<MainHomeItem> = emptyList(),
    /** Character ids of the chat groups shown collapsed. */
    val collapsedGroupIds: Set<String> = emptySet(),
) {
    /**
     * Returns this state with the collapsed set taken from previous, so a freshly built state
     * keeps the groups the user collapsed. All other fields stay as in this state.
     */
    fun preserveCollapsedGroupsFrom(previous: MainHomeState): MainHomeState =
        copy(collapsedGroupIds = previous.collapsedGroupIds)
}

/**
 * Counts of the resource card: characters and world books.
 */
data class MainHomeResourceState(
    val characterCount: Int,
    val worldBookCount: Int,
)

sealed class MainRecentChatsState {
    data object Empty : MainRecentChatsState()
    /**
     * Each group holds one character's sessions and is identified by that character's id.
     */
    data class Content(val groups: List<MainChatSessionGroup>) : MainRecentChatsState()
}

sealed class MainRecentGroupChatsState {
    data object Empty : MainRecentGroupChatsState()
    data class Content(val items: List<MainGroupChatSessionItem>) : MainRecentGroupChatsState()
}

sealed class MainRecentStoriesState {
    data object Empty : MainRecentStoriesState()
    data class Content(val items: List<MainStoryItem>) : MainRecentStoriesState()
}
