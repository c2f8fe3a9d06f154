package me.telranex.rpclient.feature.chat.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.ComposeCompilerApi
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import me.telranex.rpclient.feature.chat.model.ChatLorebookGroupItem

@OptIn(ComposeCompilerApi::class)
private class LorebookGroupItemContent(
    private val items: List<ChatLorebookGroupItem>,
    private val isSearching: Boolean,
    private val emit: (ChatUiEvent) -> Unit,
    private val expandedLorebookIdsState: MutableState<Set<Long>>,
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        // Dirty flags: compare scope and index only when the caller has not already done so
        var dirty = changed
        if ((changed and 6) == 0) {
            dirty = (if (composer.changed(scope)) 4 else 2) or changed
        }
        if ((changed and 48) == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        // Same skip rule as elsewhere: 146 means scope and index are unchanged and bit 1 is clear.
        if (composer.shouldExecute((dirty and 147) != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)",
                )
            }
            val group = items[index]
            composer.startReplaceGroup(462053373)
            sourceInformation(composer, "CN(group)*551@22524L122,548@22379L326:ChatLayout.kt#g0t5m")
            // While searching, every group is shown expanded, but the saved set is not changed.
            val isExpanded = isSearching ||
                expandedLorebookIdsState.value.contains(group.lorebookId)
            sourceInformationMarkerStart(composer, -1509108480, "CC(remember):ChatLayout.kt#9igjgp")
            // Compares by instance, so an equal but new group object still causes a rebuild.
            val groupChanged = composer.changedInstance(group)
            var onToggle = composer.rememberedValue()
            // A new toggle is built only for a changed group or an empty slot; otherwise the
            // remembered one is reused.
            if (groupChanged || onToggle === Composer.Empty) {
                onToggle = LorebookGroupToggle(group, expandedLorebookIdsState)
                composer.updateRememberedValue(onToggle)
            }
            sourceInformationMarkerEnd(composer)
            // The cast holds because this slot only ever stores a LorebookGroupToggle.
            SessionLoreGroup(
                group = group,
                expanded = isExpanded,
                onToggle = onToggle as () -> Unit,
                emit = emit,
                composer,
                0,
            )
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Skipping keeps the group's previous content, including its remembered toggle.
            composer.skipToGroupEnd()
        }
    }
}
