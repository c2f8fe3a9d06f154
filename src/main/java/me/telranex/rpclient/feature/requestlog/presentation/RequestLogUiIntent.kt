package me.telranex.rpclient.feature.requestlog.presentation

sealed class RequestLogUiIntent {
    data object Init : RequestLogUiIntent()
    data object Back : RequestLogUiIntent()
    data object LoadMore : RequestLogUiIntent()

    /** isResponse picks the response JSON of log id, else its request JSON. */
    data class OpenJson(val id: Long, val isResponse: Boolean) : RequestLogUiIntent()
    data class CopyJson(val id: Long, val isResponse: Boolean) : RequestLogUiIntent()

    data object ClearLogsClick : RequestLogUiIntent()
    data object ConfirmClearLogs : RequestLogUiIntent()
    data object DismissDialog : RequestLogUiIntent()
}
