/*
 * Says whether a dropped chapter lands at the start or the end of a container.
 */
package me.telranex.rpclient.feature.storyeditor.model

internal enum class StoryChapterDropPosition {
    Start,
    End
}
