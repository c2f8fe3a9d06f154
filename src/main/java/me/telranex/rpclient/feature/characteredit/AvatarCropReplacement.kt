package me.telranex.rpclient.feature.characteredit

import me.telranex.rpclient.feature.characteredit.presentation.CharacterEditUiIntent
import me.telranex.rpclient.feature.characteredit.presentation.CharacterEditUiState

// Removes the previously cropped avatar file once a new crop replaces it,
// keeping the character's original avatar and the newly cropped file.
internal suspend fun CharacterEditViewModel.deleteReplacedAvatar(
    state: CharacterEditUiState.Normal,
    intent: CharacterEditUiIntent.AvatarCropped
) {
    val replacedUuid = state.form.avatar
    // Skip when no avatar is set, when it is still the original, or when the crop reused the same
    // uuid, which would delete the new file.
    if (replacedUuid.isNotBlank() &&
        replacedUuid != state.form.originalAvatar &&
        replacedUuid != intent.fileUuid
    ) {
        mFileRepository.deleteFile(replacedUuid)
    }
}
