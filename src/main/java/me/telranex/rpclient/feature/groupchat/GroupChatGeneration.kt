/*
 * Runs one group chat generation: each chosen member replies in turn, then the session is reloaded
 * to decide whether auto mode starts another round. Any failure is turned into a message, the
 * streaming message is kept or removed, and the state becomes Failed.
 */
package me.telranex.rpclient.feature.groupchat

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import kotlin.coroutines.coroutineContext
import kotlin.time.Duration.Companion.milliseconds

import me.telranex.rpclient.R
import me.telranex.rpclient.feature.toGenerationFailureMessage
import me.telranex.rpclient.feature.groupchat.model.GroupChatGenerationState
import me.telranex.rpclient.libs.core.AppViewEvent
import me.telranex.rpclient.libs.groupchat.GroupChatGenerationMode
import me.telranex.rpclient.libs.room.entity.GroupChatMessage
import me.telranex.rpclient.libs.room.entity.GroupChatSession
import me.telranex.rpclient.libs.room.repository.GroupChatMemberData

internal suspend fun GroupChatViewModel.runGeneration(
    initialSpeakers: List<GroupChatMemberData>,
    generationMode: GroupChatGenerationMode,
    sessionId: Long,
    batchId: String,
) {
    var nextSpeakers = initialSpeakers
    // The requested mode applies only to the first reply, because it is reset to Normal after each
    // speaker.
    var nextMode = generationMode
    runCatching {
        // Keeps generating rounds while auto mode selects further speakers.
        while (nextSpeakers.isNotEmpty()) {
            nextSpeakers.forEachIndexed { index, speaker ->
                coroutineContext.ensureActive()
                // speakerIndex is 1-based: three speakers get 1, 2 and 3, each with a count of 3.
                generateSpeakerReply(
                    sessionId = sessionId,
                    speaker = speaker,
                    generationBatchId = batchId,
                    speakerIndex = index + 1,
                    speakerCount = nextSpeakers.size,
                    generationMode = nextMode,
                )
                nextMode = GroupChatGenerationMode.Normal
            }
            val refreshed = withContext(Dispatchers.IO) {
                mGroupChatRepository.getGroupChatData(sessionId)
            } ?: break
            // Another round needs auto mode on and an activation strategy other than Manual.
            val shouldContinue = refreshed.session.autoModeEnabled &&
                refreshed.session.activationStrategy != GroupChatSession.ActivationStrategy.Manual
            if (!shouldContinue) break
            delay(500L.milliseconds)
            nextSpeakers = mSpeakerSelector.select(
                session = refreshed.session,
                members = refreshed.members,
                messages = refreshed.messages,
                userText = refreshed.messages.lastOrNull { it.source != GroupChatMessage.Source.System }?.content.orEmpty(),
                manualTrigger = false,
                groupChatMemberId = null,
            )
        }
        // This point is reached only when no reply threw.
        maybeAutoSummarize(sessionId)
        refreshState(state = GroupChatGenerationState.Idle)
    }.onFailure { throwable ->
        val message = throwable.toGenerationFailureMessage(
            mContext,
            R.string.generation_failed,
        ) ?: return@onFailure
        persistOrDeleteStreamingMessage()
        refreshState(state = GroupChatGenerationState.Failed(message))
        tryEmit(AppViewEvent.PopupToastMessage(message))
    }
}
