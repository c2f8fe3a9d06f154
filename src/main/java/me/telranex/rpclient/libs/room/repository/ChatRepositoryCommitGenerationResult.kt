/*
 * Stores a generation's text for a chat session, either by inserting a new message or by
 * overwriting an existing non-summary message of the same session, then records the commit time
 * and world info state on the session. Returns the stored message id, or null for blank content,
 * in which case the session metadata is not touched.
 */
package me.telranex.rpclient.libs.room.repository

import me.telranex.rpclient.libs.room.entity.ChatMessage

suspend fun ChatRepository.commitGenerationResult(
    sessionId: Long,
    messageId: Long?,
    content: String,
    deleteEmptyPlaceholder: Boolean,
    worldInfoStateJson: String,
    source: ChatMessage.Source,
    commitTime: Long,
): Long? {
    // A blank result is not stored; an empty placeholder of the same session may be removed instead.
    if (content.isBlank()) {
        // Deletion requires the flag, a matching session and still-blank content, so a placeholder
        // that already holds text is kept.
        if (deleteEmptyPlaceholder && messageId != null) {
            val placeholder = mChatMessageDao.getMessageById(messageId)
            if (placeholder != null && placeholder.sessionId == sessionId && placeholder.content.isBlank()) {
                mChatMessageDao.deleteMessageById(messageId)
            }
        }
        return null
    }

    val effectiveMessageId = if (messageId == null) {
        mChatMessageDao.insertOrReplace(
            ChatMessage(
                sessionId = sessionId,
                createdAt = commitTime,
                source = source,
                content = content,
            ),
        )
    } else {
        val existing = mChatMessageDao.getMessageById(messageId)
            ?: throw IllegalArgumentException("Generation target message does not exist")
        require(existing.sessionId == sessionId && existing.source != ChatMessage.Source.Summary) {
            "Generation target must be a regular message in the same session"
        }
        mChatMessageDao.updateMessageContent(messageId, content)
        // Summaries covering this message are dropped once its content changes.
        mChatMessageDao.deleteSummariesCoveringMessage(sessionId, messageId)
        messageId
    }

    mChatSessionDao.updateGenerationMetadata(
        sessionId,
        commitTime,
        worldInfoStateJson,
    )

    return effectiveMessageId
}
