/*
 * Collects a boolean flow for the reasoning pane and, after a manual scroll ends, decides whether
 * the view should keep following the bottom.
 */
package me.telranex.rpclient.feature.storyeditor.ui

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

/**
 * 生成详情页推理滚动状态收集器组件类。
 */
internal class StoryGenerationReasoningDetailCollector(
    private val scrollState: ScrollState,
    private val manualScrollInProgress: MutableState<Boolean>,
    private val shouldFollowBottom: MutableState<Boolean>,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // This acts only on a false value while a manual scroll is flagged, and it clears the flag
        // so later values are ignored.
        if (!value && manualScrollInProgress.value) {
            shouldFollowBottom.value = scrollState.isAtBottom()
            manualScrollInProgress.value = false
        }
    }
}
