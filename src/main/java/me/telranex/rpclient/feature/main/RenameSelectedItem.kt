/*
 * Renames the chat, group chat or story chosen in a rename dialog, and throws
 * IllegalStateException when the id does not parse or the target is missing, which makes the
 * calling task fail.
 */
package me.telranex.rpclient.feature.main

import me.telranex.rpclient.feature.main.model.MainHomeItemType
import me.telranex.rpclient.feature.main.presentation.MainDialogState

internal suspend fun MainViewModel.renameSelectedItem(
    renameDialog: MainDialogState.RenameItem,
    newTitle: String,
) {
    // The id must parse as a Long, for stories as well as sessions.
    val sessionId = checkNotNull(renameDialog.item.itemId.toLongOrNull())
    when (renameDialog.item.type) {
        MainHomeItemType.Chat -> {
            // The session must exist before its title is updated.
            checkNotNull(mChatRepository.getSessionById(sessionId))
            mChatRepository.updateSessionTitle(sessionId, newTitle)
        }
        MainHomeItemType.GroupChat -> {
            // The group chat is saved as a whole copy with only the title changed.
            val session = checkNotNull(mGroupChatRepository.getSessionById(sessionId))
            mGroupChatRepository.updateSession(session.copy(title = newTitle))
        }
        MainHomeItemType.Story -> {
            // renameStory reports success as a Boolean, and false fails this check.
            check(mStoryRepository.renameStory(sessionId, newTitle))
        }
    }
}
