package me.telranex.rpclient.feature.jsonviewer.presentation

sealed class JsonViewerUiIntent {
    /** json is null when the payload did not reach the screen. */
    data class Init(val title: String, val json: String?) : JsonViewerUiIntent()
    data class EntrySelected(val entryId: Int) : JsonViewerUiIntent()
    data object GoToPreviousLevel : JsonViewerUiIntent()
    data object Back : JsonViewerUiIntent()
}
