/*
 * Character list view events: either open a JSON exporter for one character id under a file name,
 * or open the card importer.
 */
package me.telranex.rpclient.feature.characterlist.presentation

import me.telranex.rpclient.libs.core.IViewEvent

sealed class CharacterListViewEvent : IViewEvent {
    data class OpenCharacterCardJsonExporter(
        val characterId: Long,
        val fileName: String,
    ) : CharacterListViewEvent()

    data object OpenCharacterCardImporter : CharacterListViewEvent()
}
