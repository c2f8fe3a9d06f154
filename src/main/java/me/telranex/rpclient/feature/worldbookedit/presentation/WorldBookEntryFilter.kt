/*
 * Selects which entries the list shows; Enabled and Disabled read the disabled flag.
 */
package me.telranex.rpclient.feature.worldbookedit.presentation

enum class WorldBookEntryFilter {
    All,
    Constant,
    Enabled,
    Disabled,
}
