/*
 * Content-type function that ignores its argument and always returns null.
 */
package me.telranex.rpclient.feature.storyeditor.ui

internal data object VolumeChapterItemsNullContentType : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?) = null
}
