/*
 * Closed set of reasons recorded for activating a story character.
 */
package me.telranex.rpclient.libs.story

enum class StoryCharacterActivationReason {
    Primary,
    Always,
    Name,
}
