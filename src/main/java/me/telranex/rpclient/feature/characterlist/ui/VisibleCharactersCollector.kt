/*
 * Flow collector that forwards each emitted set of visible character ids to onIntent as
 * VisibleCharactersChanged, paired with the avatarSizePx fixed at construction.
 */
package me.telranex.rpclient.feature.characterlist.ui

import kotlinx.coroutines.flow.FlowCollector
import me.telranex.rpclient.feature.characterlist.presentation.CharacterListUiIntent

internal class VisibleCharactersCollector(
    private val onIntent: (CharacterListUiIntent) -> Unit,
    private val avatarSizePx: Int,
) : FlowCollector<Set<Long>> {
    override suspend fun emit(value: Set<Long>) {
        onIntent(CharacterListUiIntent.VisibleCharactersChanged(value, avatarSizePx))
    }
}
