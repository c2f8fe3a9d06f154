/*
 * Two modes, Create and Edit, and an exhaustive when over it must cover both.
 */
package me.telranex.rpclient.feature.worldbookedit.presentation

enum class WorldBookEditMode {
    Create,
    Edit
}
