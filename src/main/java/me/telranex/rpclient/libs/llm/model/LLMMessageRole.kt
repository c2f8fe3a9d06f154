package me.telranex.rpclient.libs.llm.model

/**
 * Sent lowercased by the OpenAI-compatible protocol; Gemini maps Assistant to "model" and moves
 * System into systemInstruction.
 */
enum class LLMMessageRole { System, User, Assistant }
