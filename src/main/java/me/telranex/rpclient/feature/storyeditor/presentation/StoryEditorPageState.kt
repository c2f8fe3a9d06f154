/*
 * Names the page the story editor shows: the text editor, the chapter outline, a loading state for
 * settings, or the settings form. The form carries its own editable copy of characters, memory,
 * author note, summary, persona choice and lorebook selections.
 */
package me.telranex.rpclient.feature.storyeditor.presentation

import me.telranex.rpclient.feature.storyeditor.model.StoryCharacterOptionItem
import me.telranex.rpclient.feature.storyeditor.model.StoryLorebookGroupItem

internal sealed class StoryEditorPageState {
    data object Editor : StoryEditorPageState()
    data object Outline : StoryEditorPageState()
    data object LoadingSettings : StoryEditorPageState()

    /**
     * The settings form; nothing is stored until it is saved.
     */
    data class Settings(
        val characters: List<StoryCharacterOptionItem>,
        val memory: String,
        val authorNote: String,
        val summary: String,
        val includeUserPersona: Boolean,
        val lorebookGroups: List<StoryLorebookGroupItem>,
        val isSummarizing: Boolean = false,
    ) : StoryEditorPageState()
}
