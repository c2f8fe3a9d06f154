/*
 * Commits a snapshot of a streaming generation to the chat repository, with its content run
 * through the streaming generated-text regex.
 */
package me.telranex.rpclient.feature.chat

import me.telranex.rpclient.libs.room.repository.commitGenerationResult

internal class CommitStreamingResult(
    private val snapshot: ChatViewModel.ActiveStreamingGeneration,
    private val model: ChatViewModel
) {
    /**
     * The commit time is read when invoked, not when the snapshot was taken; the
     * placeholder-deletion flag comes from the snapshot.
     */
    suspend operator fun invoke() = model.mChatRepository.commitGenerationResult(
        sessionId = snapshot.sessionId,
        messageId = snapshot.messageId,
        source = model.source(snapshot.output),
        // Blank output is stored as an empty string without running the regex
        content = snapshot.content.takeIf(String::isNotBlank)?.let { model.applyStreamingGeneratedRegex(snapshot) }.orEmpty(),
        deleteEmptyPlaceholder = snapshot.createdPlaceholder,
        worldInfoStateJson = snapshot.worldInfoStateJson,
        commitTime = System.currentTimeMillis()
    )
}
