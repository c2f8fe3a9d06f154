/*
 * Builds a generation request for one session in a caller-chosen prompt mode, only when invoked.
 */
package me.telranex.rpclient.feature.chat

import me.telranex.rpclient.libs.prompt.PromptGenerationMode

internal class ContinueBuildRequest(
    private val model: ChatViewModel,
    private val sessionId: Long,
    private val mode: PromptGenerationMode
) {
    suspend operator fun invoke() = model.buildGenerationRequest(sessionId, mode)
}
