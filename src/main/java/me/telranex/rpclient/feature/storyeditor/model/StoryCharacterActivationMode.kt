/*
 * Defines the three ways a story character can be activated: Primary, Always or Auto.
 */
package me.telranex.rpclient.feature.storyeditor.model

internal enum class StoryCharacterActivationMode {
    Primary,
    Always,
    Auto
}
