/*
 * Renders one lazy-list row. It first uses the change bits to decide whether the row must run
 * again. If it must, it looks up the character at the index and marks it selected when its id
 * matches the state's selectedCharacterId. It then builds select and export callbacks that send
 * intents through onIntent. Both callbacks are stored in composer slots and rebuilt only when
 * onIntent or the character instance changes, so the card keeps the same lambdas across
 * recompositions.
 */
package me.telranex.rpclient.feature.characterlist.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import me.telranex.rpclient.feature.characterlist.model.CharacterListItem
import me.telranex.rpclient.feature.characterlist.presentation.CharacterListUiIntent
import me.telranex.rpclient.feature.characterlist.presentation.CharacterListUiState

// Item content invoked with (scope, index, composer, changed); renders the card for items[index].
class CharacterItemContent(
    private val items: List<CharacterListItem>,
    private val state: CharacterListUiState.Normal,
    private val onIntent: (CharacterListUiIntent) -> Unit,
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        var dirty = changed
        // When the caller left both scope bits of changed clear, the composer is asked directly:
        // bit 4 is set if scope differs from the last run, and bit 2 if it is the same.
        if ((changed and 6) == 0) {
            dirty = dirty or
                if (composer.changed(scope)) {
                    4
                } else {
                    2
                }
        }
        // The index gets the same check, using bits 32 and 16 in place of 4 and 2.
        if ((changed and 0x30) == 0) {
            dirty = dirty or
                if (composer.changed(index)) {
                    32
                } else {
                    16
                }
        }
        // (dirty and 0x93) equals 146 only when bits 2, 16 and 128 are set and bit 1 is clear, for
        // example when scope and index are both unchanged; only then may the composer skip the
        // body.
        if (composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)",
                )
            }
            // The index must fall within the items list captured at construction, or this throws.
            val character = items[index]
            composer.startReplaceGroup(-437115906)
            sourceInformation(
                composer,
                "CN(character)*155@7071L62,156@7166L71,152@6905L350:CharacterListLayout.kt#rtu3c1",
            )
            val selected = character.id == state.selectedCharacterId

            sourceInformationMarkerStart(composer, -1953758139, "CC(remember):CharacterListLayout.kt#9igjgp")
            val selectInvalid = composer.changed(onIntent) or composer.changedInstance(character)
            var rememberedSelect = composer.rememberedValue()
            // Each rememberedValue call reads the next slot of this group, so the select block
            // must stay before the export block and both must run on every pass; an Empty slot
            // means this is the first composition.
            if (selectInvalid || rememberedSelect == Composer.Empty) {
                rememberedSelect = SelectCharacterAction(onIntent, character)
                composer.updateRememberedValue(rememberedSelect)
            }
            @Suppress("UNCHECKED_CAST")
            val selectCharacter = rememberedSelect as () -> Unit
            sourceInformationMarkerEnd(composer)

            sourceInformationMarkerStart(composer, -1953755090, "CC(remember):CharacterListLayout.kt#9igjgp")
            val exportInvalid = composer.changed(onIntent) or composer.changedInstance(character)
            var rememberedExport = composer.rememberedValue()
            if (exportInvalid || rememberedExport == Composer.Empty) {
                rememberedExport = ExportCharacterJsonAction(onIntent, character)
                composer.updateRememberedValue(rememberedExport)
            }
            @Suppress("UNCHECKED_CAST")
            val exportCharacterJson = rememberedExport as () -> Unit
            sourceInformationMarkerEnd(composer)

            CharacterListCard(character, selected, selectCharacter, exportCharacterJson, composer, 0)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Nothing changed, so the previous card output is kept.
            composer.skipToGroupEnd()
        }
    }
}
