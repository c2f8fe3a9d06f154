package me.telranex.rpclient.libs.room.repository

import me.telranex.rpclient.libs.room.entity.Story
import me.telranex.rpclient.libs.room.entity.StoryChapter
import me.telranex.rpclient.libs.room.entity.StoryVolume

/**
 * A story with its volumes and chapters, each in sortOrder.
 */
data class StoryEditorData(
    val story: Story,
    val volumes: List<StoryVolume>,
    val chapters: List<StoryChapter>,
)
