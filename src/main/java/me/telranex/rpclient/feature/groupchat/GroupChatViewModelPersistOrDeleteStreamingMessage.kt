/*
 * Deletes the streamed message row by id when persisted is false; otherwise writes the final
 * content into it.
 */
package me.telranex.rpclient.feature.groupchat

internal suspend fun persistOrDeleteStreamingMessage(
    persisted: Boolean,
    model: GroupChatViewModel,
    messageId: Long,
    content: String,
) {
    if (!persisted) {
        model.mGroupChatRepository.deleteMessage(messageId)
    } else {
        model.mGroupChatRepository.updateMessageContent(messageId, content)
    }
}
