/*
 * Deletes each selected home item through the repository that matches its type, one target after
 * another.
 */
package me.telranex.rpclient.feature.main

import me.telranex.rpclient.feature.main.model.MainHomeItemSelection
import me.telranex.rpclient.feature.main.model.MainHomeItemType

internal suspend fun MainViewModel.deleteSelectedSessions(targets: Set<MainHomeItemSelection>) {
    targets.forEach { target ->
        val targetId = target.itemId.toLongOrNull() ?: return@forEach
        when (target.type) {
            MainHomeItemType.Chat -> mChatRepository.deleteSession(targetId)
            MainHomeItemType.GroupChat -> mGroupChatRepository.deleteSession(targetId)
            MainHomeItemType.Story -> mStoryRepository.deleteStory(targetId)
        }
    }
}
