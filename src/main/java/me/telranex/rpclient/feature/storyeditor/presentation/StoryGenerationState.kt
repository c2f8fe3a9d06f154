package me.telranex.rpclient.feature.storyeditor.presentation

sealed class StoryGenerationState {
    data object Idle : StoryGenerationState()
    data object Preparing : StoryGenerationState()

    data class Streaming(
        val partialText: String,
        val phase: StoryGenerationPhase,
        val startedAtElapsedRealtime: Long,
        val reasoningPreview: String,
        val reasoningDetail: String,
        val isReasoningExpanded: Boolean,
    ) : StoryGenerationState()

    data object Applying : StoryGenerationState()

    /**
     * partialText is what arrived before the failure; it can be retried, copied or inserted.
     */
    data class Failed(val message: String, val partialText: String) : StoryGenerationState()
}
