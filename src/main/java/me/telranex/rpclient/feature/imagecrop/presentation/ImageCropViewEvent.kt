/*
 * One-off view event that finishes the screen with a file UUID.
 */
package me.telranex.rpclient.feature.imagecrop.presentation

import me.telranex.rpclient.libs.core.IViewEvent

internal sealed class ImageCropViewEvent : IViewEvent {

    data class FinishWithResult(val fileUuid: String) : ImageCropViewEvent()
}
