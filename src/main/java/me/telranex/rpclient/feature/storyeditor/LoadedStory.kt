/*
 * Groups a story's loaded editor data with its character count and its world info runtime states.
 */
package me.telranex.rpclient.feature.storyeditor

import me.telranex.rpclient.libs.room.repository.StoryEditorData
import me.telranex.rpclient.libs.room.repository.StoryLorebookRuntimeState

internal data class LoadedStory(
    val editorData: StoryEditorData,
    val characterCount: Int,
    val worldInfoStates: List<StoryLorebookRuntimeState>,
)
