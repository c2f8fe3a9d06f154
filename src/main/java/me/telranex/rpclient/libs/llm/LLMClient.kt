package me.telranex.rpclient.libs.llm

import kotlinx.coroutines.flow.Flow
import me.telranex.rpclient.libs.llm.model.LLMGenerationRequest
import me.telranex.rpclient.libs.llm.model.LLMStreamEvent

interface LLMClient {
    /**
     * Cold: each collection sends one request. Emits Connected once the response is 2xx, then the
     * deltas in arrival order, then exactly one Finished; the same sequence comes from a whole body
     * when request.stream is false. Cancelling the collector cancels the call.
     */
    fun stream(request: LLMGenerationRequest): Flow<LLMStreamEvent>
}
