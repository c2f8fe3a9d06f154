/*
 * Stages of a streaming generation; the layout compares phases by declaration order.
 */
package me.telranex.rpclient.feature.storyeditor.presentation

enum class StoryGenerationPhase {
    AwaitingResponse,
    Connected,
    Reasoning,
    Writing,
}
