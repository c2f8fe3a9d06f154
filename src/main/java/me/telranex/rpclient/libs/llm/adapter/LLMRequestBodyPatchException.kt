/*
 * An IllegalArgumentException subtype that adds nothing beyond its message.
 */
package me.telranex.rpclient.libs.llm.adapter

class LLMRequestBodyPatchException(message: String) : IllegalArgumentException(message)
