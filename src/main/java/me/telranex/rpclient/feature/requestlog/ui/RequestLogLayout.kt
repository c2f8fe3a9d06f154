package me.telranex.rpclient.feature.requestlog.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ContentCopy
import androidx.compose.material.icons.rounded.DeleteOutline
import androidx.compose.material.icons.rounded.Description
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import java.text.DateFormat
import java.util.Date
import me.telranex.rpclient.R
import me.telranex.rpclient.feature.requestlog.model.RequestLogItem
import me.telranex.rpclient.feature.requestlog.presentation.RequestLogUiIntent
import me.telranex.rpclient.feature.requestlog.presentation.RequestLogUiState
import me.telranex.rpclient.ui.dialog.AppDangerDialog
import me.telranex.rpclient.ui.widgets.AppTopBar
import me.telranex.rpclient.ui.widgets.RpInfoCard
import me.telranex.rpclient.ui.widgets.RpPageTitle
import me.telranex.rpclient.ui.widgets.RpPanel

@Composable
fun RequestLogLayout(
    state: RequestLogUiState,
    emit: (RequestLogUiIntent) -> Unit,
) {
    Scaffold(
        topBar = {
            AppTopBar(stringResource(R.string.request_logs), onBack = { emit(RequestLogUiIntent.Back) }) {
                if (state is RequestLogUiState.Normal && state.items.isNotEmpty()) {
                    IconButton(onClick = { emit(RequestLogUiIntent.ClearLogsClick) }) {
                        Icon(Icons.Rounded.DeleteOutline, contentDescription = stringResource(R.string.clear_logs))
                    }
                }
            }
        },
    ) { padding ->
        if (state is RequestLogUiState.Normal) {
            NormalView(state, emit, Modifier.padding(padding))
        } else {
            Box(Modifier.padding(padding).fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        }
    }
}

@Composable
private fun NormalView(
    state: RequestLogUiState.Normal,
    emit: (RequestLogUiIntent) -> Unit,
    modifier: Modifier,
) {
    val listState = rememberLazyListState()
    // Within three rows of the end, the next page is asked for.
    val nearEnd by remember {
        derivedStateOf {
            val info = listState.layoutInfo
            (info.visibleItemsInfo.lastOrNull()?.index ?: 0) >= info.totalItemsCount - 3
        }
    }
    LaunchedEffect(nearEnd, state.items.size) {
        if (nearEnd && state.hasMore) emitLoadMore(emit)
    }
    val list = state.items
    LazyColumn(
        modifier.fillMaxSize(),
        state = listState,
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            RpPageTitle(stringResource(R.string.request_logs), stringResource(R.string.request_logs_subtitle))
        }
        if (list.isEmpty() && !state.hasMore) {
            item {
                RpInfoCard(
                    modifier = Modifier.fillMaxWidth(),
                    icon = Icons.Rounded.Description,
                    title = stringResource(R.string.no_request_logs),
                    subtitle = stringResource(R.string.no_request_logs_desc),
                )
            }
        }
        items(
            list.size,
            key = normalViewItemKey({ it.id }, list),
            contentType = normalViewContentType(normalViewNullContentType, list),
        ) { NormalViewItemContent(it, list, emit) }
    }
    if (state.showClearDialog) {
        AppDangerDialog(
            onDismissRequest = { emit(RequestLogUiIntent.DismissDialog) },
            title = stringResource(R.string.clear_logs),
            text = stringResource(R.string.clear_logs_confirm),
            confirmText = stringResource(R.string.confirm),
            onConfirm = { emit(RequestLogUiIntent.ConfirmClearLogs) },
            dismissText = stringResource(R.string.cancel),
        )
    }
}

@Composable
internal fun RequestLogCard(item: RequestLogItem, emit: (RequestLogUiIntent) -> Unit) {
    RpPanel {
        Text(
            "${item.providerName} · ${item.model}",
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.Bold,
        )
        val time = DateFormat.getDateTimeInstance().format(Date(item.createTime))
        Text(
            if (item.isStreaming) "$time · ${stringResource(R.string.streaming_response)}" else time,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        JsonPart(R.string.request_json, item.requestPreview, item.id, false, emit)
        JsonPart(R.string.response_json, item.responsePreview, item.id, true, emit)
    }
}

// The label, the start of the JSON, and the buttons to view or copy the whole of it.
@Composable
private fun JsonPart(
    label: Int,
    preview: String,
    id: Long,
    isResponse: Boolean,
    emit: (RequestLogUiIntent) -> Unit,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(stringResource(label), Modifier.weight(1f), style = MaterialTheme.typography.labelLarge)
        TextButton(onClick = { emit(RequestLogUiIntent.OpenJson(id, isResponse)) }) {
            Text(stringResource(R.string.view_json))
        }
        IconButton(onClick = { emit(RequestLogUiIntent.CopyJson(id, isResponse)) }) {
            Icon(Icons.Rounded.ContentCopy, contentDescription = stringResource(R.string.copy))
        }
    }
    Text(
        preview,
        style = MaterialTheme.typography.bodySmall,
        fontFamily = FontFamily.Monospace,
        maxLines = 3,
        overflow = TextOverflow.Ellipsis,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}
