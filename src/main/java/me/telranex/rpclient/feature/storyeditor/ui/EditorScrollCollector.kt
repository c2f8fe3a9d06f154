/*
 * Applies each integer a flow emits as an immediate, unanimated scroll position on the editor's
 * ScrollState.
 */
package me.telranex.rpclient.feature.storyeditor.ui

import androidx.compose.foundation.ScrollState

import kotlinx.coroutines.flow.FlowCollector

internal class EditorScrollCollector(
    private val editorScrollState: ScrollState,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        editorScrollState.scrollTo(value)
    }
}
