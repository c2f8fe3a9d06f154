package me.telranex.rpclient.feature.storyeditor.presentation

import me.telranex.rpclient.feature.storyeditor.model.StoryExportType
import me.telranex.rpclient.libs.core.IViewEvent
import me.telranex.rpclient.libs.story.StoryImportType

/** Asks the screen to pick a document; the result comes back as ExportTo or ImportFrom. */
internal sealed class StoryEditorViewEvent : IViewEvent {
    data class CreateDocument(val type: StoryExportType, val fileName: String) : StoryEditorViewEvent()
    data class OpenDocument(val type: StoryImportType) : StoryEditorViewEvent()
}
