/*
 * Suspends for delayMs in the caller's coroutine, so cancelling the caller during the wait skips
 * the save; saveDraft then runs as its own viewModelScope job.
 */
package me.telranex.rpclient.feature.storyeditor

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal suspend fun StoryEditorViewModel.autoSave(delayMs: Long) {
    delay(delayMs)
    viewModelScope.launch { saveDraft() }
}
