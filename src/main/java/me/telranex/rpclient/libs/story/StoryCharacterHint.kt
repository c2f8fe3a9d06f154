/*
 * Immutable character record with value equality; activation mode stays a free-form string.
 */
package me.telranex.rpclient.libs.story

data class StoryCharacterHint(
    val name: String,
    val fingerprint: String,
    val activationMode: String,
)
