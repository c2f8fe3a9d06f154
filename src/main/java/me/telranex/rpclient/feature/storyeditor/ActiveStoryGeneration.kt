/*
 * Holds one in-progress story generation as an immutable snapshot. Each streamed chunk produces a
 * new copy through appendReasoning or appendGeneratedText, which also moves the phase from
 * AwaitingResponse to Reasoning or Writing. Snapshots that share the same token object count as
 * one run, so UI flags carry over between them. The streaming UI state, the spliced preview text
 * and the edited range are all derived from the current snapshot.
 */
package me.telranex.rpclient.feature.storyeditor

import me.telranex.rpclient.feature.storyeditor.model.StoryEditedTextRange
import me.telranex.rpclient.feature.storyeditor.presentation.StoryGenerationPhase
import me.telranex.rpclient.feature.storyeditor.presentation.StoryGenerationState
import me.telranex.rpclient.libs.room.entity.LLMProvider
import me.telranex.rpclient.libs.room.repository.StoryLorebookRuntimeState
import me.telranex.rpclient.libs.story.StoryEditTarget
import me.telranex.rpclient.libs.story.prepareStoryContinuationText

internal data class ActiveStoryGeneration(
    val token: Any,
    val provider: LLMProvider,
    val target: StoryEditTarget,
    val chapterId: Long,
    val baseStoryRevision: Long,
    val baseChapterRevision: Long,
    val sourceContent: String,
    val previousEditedRange: StoryEditedTextRange?,
    val previousWorldInfoStates: List<StoryLorebookRuntimeState>,
    val previousWorldInfoGenerationStep: Int,
    val nextWorldInfoStates: List<StoryLorebookRuntimeState>,
    val startedAtElapsedRealtime: Long,
    val partialText: String = "",
    val reasoningText: String = "",
    val phase: StoryGenerationPhase = StoryGenerationPhase.AwaitingResponse,
    val isReasoningExpanded: Boolean = false,
) {
    fun appendReasoning(content: String): ActiveStoryGeneration {
        // Only the tail of the reasoning is kept for display.
        return copy(
            reasoningText = (reasoningText + content).takeLast(MAX_REASONING_DISPLAY_CHARS),
            phase = if (phase == StoryGenerationPhase.Writing) {
                // Once text has started, later reasoning chunks keep the phase at Writing;
                // AwaitingResponse or Reasoning become Reasoning.
                StoryGenerationPhase.Writing
            } else {
                StoryGenerationPhase.Reasoning
            },
        )
    }

    fun appendGeneratedText(content: String): ActiveStoryGeneration {
        return copy(
            partialText = partialText + content,
            phase = StoryGenerationPhase.Writing,
        )
    }

    // Carries over UI state from the latest snapshot of the same generation run.
    fun withLatestInteractionState(latest: ActiveStoryGeneration?): ActiveStoryGeneration {
        // Tokens are compared by reference, so only the identical token object matches; a null or
        // different latest returns this unchanged.
        if (latest == null || latest.token !== token) return this
        return copy(isReasoningExpanded = latest.isReasoningExpanded)
    }

    /**
     * reasoningDetail is passed in by the caller and is not stored on the snapshot.
     */
    fun toStreamingState(reasoningDetail: String = ""): StoryGenerationState.Streaming {
        return StoryGenerationState.Streaming(
            partialText = partialText,
            phase = phase,
            startedAtElapsedRealtime = startedAtElapsedRealtime,
            reasoningPreview = reasoningText.toReasoningPreview(),
            reasoningDetail = reasoningDetail,
            isReasoningExpanded = isReasoningExpanded,
        )
    }

    /**
     * Clears the reasoning text and collapses its panel; all other fields stay as they are.
     */
    fun withoutReasoning(): ActiveStoryGeneration {
        return copy(reasoningText = "", isReasoningExpanded = false)
    }

    fun previewContent(): String {
        // The source text before target.start is passed as context, so the streamed text can be
        // adjusted to follow it.
        val text = prepareStoryContinuationText(sourceContent.take(target.start), partialText)
        // For example, source "abcdef" with target 2..4 and prepared text "XY" gives "abXYef".
        return sourceContent.replaceRange(target.start, target.end, text)
    }

    fun resultTextRange(text: String = partialText): StoryEditedTextRange? {
        // Empty text yields no range.
        if (text.isEmpty()) return null
        // The end is start plus text length, e.g. start 10 with five characters gives 10..15.
        return StoryEditedTextRange(
            start = target.start,
            end = target.start + text.length,
        )
    }

    private companion object {
        /**
         * Character cap on stored reasoning; with 24,000 kept and 100 more appended, only the last
         * 24,000 remain.
         */
        const val MAX_REASONING_DISPLAY_CHARS = 24_000
    }
}
