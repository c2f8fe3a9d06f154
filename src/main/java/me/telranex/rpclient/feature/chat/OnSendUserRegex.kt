/*
 * Runs the view model's user regex on raw input for one session.
 */
package me.telranex.rpclient.feature.chat

internal class OnSendUserRegex(
    private val model: ChatViewModel,
    private val sessionId: Long,
    private val rawInput: String
) {
    suspend operator fun invoke() = model.applyUserRegex(sessionId, rawInput)
}
