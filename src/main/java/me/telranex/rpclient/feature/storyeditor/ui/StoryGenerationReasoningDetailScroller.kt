/*
 * Lets callers animate the reasoning pane's ScrollState to a pixel offset by invoking this object
 * as a suspend function.
 */
package me.telranex.rpclient.feature.storyeditor.ui

import androidx.compose.foundation.ScrollState

/**
 * 生成详情页推理区以动画滚动到指定位置组件类。
 */
internal class StoryGenerationReasoningDetailScroller(
    private val scrollState: ScrollState,
) {
    suspend operator fun invoke(target: Int) {
        scrollState.animateScrollTo(target)
    }
}
