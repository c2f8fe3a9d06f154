/*
 * Collects a model's stream events, appending each text delta to a shared ref holding the active
 * generation and copying it into the view model. Reasoning, connection and finish events are
 * ignored.
 */
package me.telranex.rpclient.feature.chat

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.FlowCollector
import me.telranex.rpclient.feature.chat.model.ChatGenerationState
import me.telranex.rpclient.feature.chat.presentation.ChatUiState
import me.telranex.rpclient.feature.chat.utils.replaceStreamingMessage
import me.telranex.rpclient.libs.llm.model.LLMStreamEvent

internal class StreamingEventCollector(
    private val active: Ref.ObjectRef<ChatViewModel.ActiveStreamingGeneration>,
    private val model: ChatViewModel
) : FlowCollector<LLMStreamEvent> {
    override suspend fun emit(value: LLMStreamEvent) {
        // Checks for cancellation before each event, so a cancelled collection throws instead of
        // appending more text.
        currentCoroutineContext().ensureActive()
        when (value) {
            is LLMStreamEvent.Delta -> {
                // Raw content accumulates in the shared ref; for example, content "Hel" plus delta
                // "lo" becomes "Hello".
                active.element = active.element.copy(content = active.element.content + value.content)
                model.mActiveStreamingGeneration = active.element
                val displayed = model.applyStreamingDisplayRegex(active.element)
                // If the UI is not in the Normal state, the delta is still stored but nothing is
                // redrawn.
                val ready = model.uiStateFlow.value as? ChatUiState.Normal ?: return
                // The message list shows the regex-processed text, while the generation state
                // keeps the raw accumulated content.
                model.setup(
                    ready.copy(
                        conversationState = ready.conversationState.copy(
                            messages = replaceStreamingMessage(
                                ready.conversationState.messages,
                                active.element.messageId,
                                displayed
                            ),
                            generationState = ChatGenerationState.Streaming(
                                messageId = active.element.messageId,
                                content = active.element.content
                            )
                        )
                    )
                )
            }

            is LLMStreamEvent.ReasoningDelta -> Unit

            LLMStreamEvent.Connected,
            is LLMStreamEvent.Finished -> Unit
        }
    }
}
