/*
 * Holds a preview call to StoryMoveChapterDialog that passes three destination options, one of
 * them with a null id, and no-op callbacks. The lambda is stored once in the object.
 */
package me.telranex.rpclient.ui.dialog

import androidx.compose.runtime.Composable

internal object StoryMoveChapterDialogSingletons {
    val previewContent: @Composable () -> Unit = {
        StoryMoveChapterDialog(
            {},
            "\u7b2c\u4e00\u7ae0 \u5bbf\u547d\u4e4b\u59cb",
            listOf(
                StoryChapterDestinationOption(null, "\u672a\u5206\u5377\u7ae0\u8282", 2),
                StoryChapterDestinationOption(1L, "\u7b2c\u4e00\u5377 \u542f\u7a0b", 5),
                StoryChapterDestinationOption(2L, "\u7b2c\u4e8c\u5377 \u8fdc\u5f81", 3),
            ),
            1L,
            false,
            { _ -> },
            {},
        )
    }
}
