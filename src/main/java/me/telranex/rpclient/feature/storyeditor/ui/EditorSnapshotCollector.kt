/*
 * Forwards each editor snapshot a flow emits to the supplied intent callback, wrapped as an
 * EditorSnapshotChanged intent, in emission order and without filtering or deduplication.
 */
package me.telranex.rpclient.feature.storyeditor.ui

import kotlinx.coroutines.flow.FlowCollector

import me.telranex.rpclient.feature.storyeditor.model.StoryEditorSnapshot
import me.telranex.rpclient.feature.storyeditor.presentation.StoryEditorUiIntent

internal class EditorSnapshotCollector(
    private val onIntent: (StoryEditorUiIntent) -> Unit,
) : FlowCollector<StoryEditorSnapshot> {
    override suspend fun emit(value: StoryEditorSnapshot) {
        onIntent(StoryEditorUiIntent.EditorSnapshotChanged(value))
    }
}
