/*
 * Builds a generation request for one session in the Impersonate prompt mode when invoked.
 */
package me.telranex.rpclient.feature.chat

import me.telranex.rpclient.libs.prompt.PromptGenerationMode

internal class ImpersonationBuildRequest(
    private val model : ChatViewModel,
    private val sessionId: Long
){
    suspend operator fun invoke() =
        model.buildGenerationRequest(sessionId, PromptGenerationMode.Impersonate)
}
