/*
 * Tells the character editor whether it is creating a new character or editing a stored one.
 */
package me.telranex.rpclient.feature.characteredit.presentation

enum class CharacterEditMode { Create, Edit }
