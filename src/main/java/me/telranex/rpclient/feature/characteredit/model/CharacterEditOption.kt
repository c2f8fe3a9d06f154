package me.telranex.rpclient.feature.characteredit.model

/**
 * A provider or world book to choose from; enabled is false for a disabled provider.
 */
data class CharacterEditOption(val id: Long, val name: String, val enabled: Boolean = true)
