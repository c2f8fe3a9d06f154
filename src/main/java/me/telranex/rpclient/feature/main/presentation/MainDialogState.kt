package me.telranex.rpclient.feature.main.presentation

import android.net.Uri
import me.telranex.rpclient.feature.main.model.MainHomeItemSelection

/**
 * The one dialog the main screen shows at a time.
 */
sealed class MainDialogState {
    data object None : MainDialogState()
    data class RenameItem(val item: MainHomeItemSelection, val currentTitle: String) : MainDialogState()
    data class DeleteItems(val targets: Set<MainHomeItemSelection>) : MainDialogState()
    data object EditPersona : MainDialogState()
    /** The chat file is picked; the character that receives it is chosen from [characters] (id to name). */
    data class SelectImportCharacter(val uri: Uri, val characters: List<Pair<Long, String>>) : MainDialogState()
}
