/*
 * Models the editor screen in three stages: None before anything loads, Normal while editing, and
 * Finished once the screen should close. Finished keeps the state it came from. Normal holds the
 * working form next to the stored copy, so unsaved changes come down to one comparison. At most
 * one dialog shows at a time, chosen by dialogState.
 */
package me.telranex.rpclient.feature.characteredit.presentation

import androidx.compose.ui.graphics.ImageBitmap
import me.telranex.rpclient.feature.characteredit.model.CharacterEditForm
import me.telranex.rpclient.feature.characteredit.model.CharacterEditOption

sealed class CharacterEditUiState {
    data object None : CharacterEditUiState()

    /**
     * savedForm is the form as stored; avatarImage is the decoded form.avatar.
     */
    data class Normal(
        val mode: CharacterEditMode,
        val form: CharacterEditForm,
        val savedForm: CharacterEditForm = form,
        val loading: Boolean = false,
        val saving: Boolean = false,
        val selectedTab: Int = 0,
        val avatarImage: ImageBitmap? = null,
        val providers: List<CharacterEditOption> = emptyList(),
        val worldBooks: List<CharacterEditOption> = emptyList(),
        val dialogState: CharacterEditDialogState = CharacterEditDialogState.None,
    ) : CharacterEditUiState() {
        /**
         * Data-class equality compares every form field, so typing a value back to what was stored
         * clears the flag again.
         */
        val hasUnsavedChanges: Boolean get() = form != savedForm
    }

    /**
     * Wraps whichever state was current when the screen finished.
     */
    data class Finished(val previous: CharacterEditUiState) : CharacterEditUiState()
}

sealed class CharacterEditDialogState {
    data object None : CharacterEditDialogState()
    data object UnsavedChanges : CharacterEditDialogState()

    /**
     * withWorldBook: the stored character has a world book, so deleting offers to take it along.
     */
    data class Delete(val withWorldBook: Boolean) : CharacterEditDialogState()
}
