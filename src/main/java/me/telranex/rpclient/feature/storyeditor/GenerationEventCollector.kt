/*
 * Applies one streamed LLM event to the active story generation, stores the result in
 * mActiveGeneration and refreshes the UI. Because each call builds on the state returned by the
 * previous one, events must be fed in stream order by one collector.
 */
package me.telranex.rpclient.feature.storyeditor

import me.telranex.rpclient.feature.storyeditor.presentation.StoryGenerationPhase
import me.telranex.rpclient.libs.llm.model.LLMStreamEvent

/** 处理一条流式事件，返回更新后的生成状态，供下一条事件继续使用。 */
internal suspend fun StoryEditorViewModel.collectGenerationEvent(
    active: ActiveStoryGeneration,
    event: LLMStreamEvent,
): ActiveStoryGeneration {
    // Before the event is applied, the passed state is refreshed with withLatestInteractionState
    // against the current mActiveGeneration.
    var latestActive = active.withLatestInteractionState(mActiveGeneration)
    when (event) {
        LLMStreamEvent.Connected -> {
            // The phase moves only from AwaitingResponse to Connected; a Connected event in any
            // other phase changes neither the state nor the UI.
            if (latestActive.phase == StoryGenerationPhase.AwaitingResponse) {
                latestActive = latestActive.copy(phase = StoryGenerationPhase.Connected)
                mActiveGeneration = latestActive
                updateStreamingStatus(latestActive)
            }
        }

        is LLMStreamEvent.ReasoningDelta -> {
            // Each branch stores the new state in mActiveGeneration before notifying the UI, so
            // the update reads the state that was just stored.
            latestActive = latestActive.appendReasoning(event.content)
            mActiveGeneration = latestActive
            updateStreamingStatus(latestActive)
        }

        is LLMStreamEvent.Delta -> {
            // Generated text refreshes the preview, whereas reasoning text above refreshes only
            // the status.
            latestActive = latestActive.appendGeneratedText(event.content)
            mActiveGeneration = latestActive
            updateStreamingPreview(latestActive)
        }

        is LLMStreamEvent.Finished -> Unit
    }
    // For Finished, this is just the state refreshed at the top, with nothing appended.
    return latestActive
}
