package me.telranex.rpclient.feature.storyeditor.presentation

/**
 * Where the chapter draft stands against the stored chapter; Conflict holds until the saved text is
 * reloaded.
 */
enum class StorySaveState {
    Saved,
    Saving,
    Unsaved,
    Failed,
    Conflict,
}
