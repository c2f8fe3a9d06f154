/*
 * Bundles a story prompt build's output: the generation request, its prompt inspection, the
 * lorebook runtime states to carry forward, and the active story characters.
 */
package me.telranex.rpclient.libs.story

import me.telranex.rpclient.libs.llm.model.LLMGenerationRequest
import me.telranex.rpclient.libs.prompt.PromptInspection
import me.telranex.rpclient.libs.room.repository.StoryLorebookRuntimeState

data class StoryPromptBuildResult(
    val request: LLMGenerationRequest,
    val inspection: PromptInspection,
    val nextWorldInfoStates: List<StoryLorebookRuntimeState>,
    val activeCharacters: List<ActiveStoryCharacter>,
)
