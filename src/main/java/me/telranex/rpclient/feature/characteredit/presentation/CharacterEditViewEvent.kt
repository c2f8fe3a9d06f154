package me.telranex.rpclient.feature.characteredit.presentation

import me.telranex.rpclient.libs.core.IViewEvent

sealed class CharacterEditViewEvent : IViewEvent {
    /** Pick an image, crop it, and send the crop back as AvatarCropped. */
    data object OpenAvatarPicker : CharacterEditViewEvent()
}
