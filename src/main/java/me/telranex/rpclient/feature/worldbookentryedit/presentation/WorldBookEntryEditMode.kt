/*
 * Create starts a new entry; Edit works on an existing one.
 */
package me.telranex.rpclient.feature.worldbookentryedit.presentation

enum class WorldBookEntryEditMode {
    Create,
    Edit,
}
