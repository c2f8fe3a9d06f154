/*
 * Immutable value holder for the user's name, description, description preview and avatar state.
 */
package me.telranex.rpclient.feature.main.presentation

data class MainUserIdentityState(
    val userName: String,
    val userDescription: String,
    val userDescriptionPreview: String,
    val avatarState: MainUserAvatarState,
)
