/*
 * Builds a generation request for one session using buildGenerationRequest's default mode.
 */
package me.telranex.rpclient.feature.chat

internal class OnSendBuildRequest(
    private val model : ChatViewModel,
    private val sessionId: Long
) {
    suspend operator fun invoke() = model.buildGenerationRequest(sessionId)
}
