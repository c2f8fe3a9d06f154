/*
 * Draws the provider list screen from LLMProviderListUiState and reports each user action through
 * emit as an intent. The top bar offers back and create. The body draws only in the Normal state:
 * a subtitle, then an empty-state card with a create button when there are no providers, then one
 * card per provider, plus the delete dialog when the state holds one. ProviderListCard lays out a
 * single provider, and ProviderDeleteDialog picks its message by how many characters are bound.
 */
package me.telranex.rpclient.feature.llmproviderlist.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.DeleteOutline
import androidx.compose.material.icons.rounded.Hub
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import me.telranex.rpclient.R
import me.telranex.rpclient.feature.llmproviderlist.model.LLMProviderListItem
import me.telranex.rpclient.feature.llmproviderlist.presentation.LLMProviderListUiIntent
import me.telranex.rpclient.feature.llmproviderlist.presentation.LLMProviderListUiState
import me.telranex.rpclient.ui.dialog.AppDangerDialog
import me.telranex.rpclient.ui.widgets.AppTopBar
import me.telranex.rpclient.ui.widgets.RpInfoCard
import me.telranex.rpclient.ui.widgets.RpPanel

@Composable
fun LLMProviderListLayout(
    state: LLMProviderListUiState,
    emit: (LLMProviderListUiIntent) -> Unit,
) {
    Scaffold(
        topBar = {
            AppTopBar(stringResource(R.string.model_list_title), { emit(LLMProviderListUiIntent.Back) }) {
                IconButton(onClick = { emit(LLMProviderListUiIntent.CreateProvider) }) {
                    Icon(Icons.Rounded.Add, contentDescription = stringResource(R.string.create_model))
                }
            }
        },
    ) { padding ->
        if (state !is LLMProviderListUiState.Normal) return@Scaffold
        // Reaching this line means the state is Normal. For None or Finished the scaffold shows
        // only the top bar.
        val list = state.providers
        // The padding adds the scaffold's bar insets to fixed margins, so the first and last items
        // clear the top bar and the bottom inset.
        LazyColumn(
            Modifier.fillMaxSize(),
            contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = padding.calculateTopPadding() + 8.dp, bottom = padding.calculateBottomPadding() + 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item {
                Text(
                    stringResource(R.string.model_list_subtitle),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // With no providers this adds the info card and a second create button, and the items
            // call below then adds zero rows.
            if (list.isEmpty()) {
                item {
                    RpInfoCard(
                        icon = Icons.Rounded.Hub,
                        title = stringResource(R.string.no_providers_title),
                        subtitle = stringResource(R.string.no_providers_subtitle),
                    )
                }
                item {
                    Button(onClick = { emit(LLMProviderListUiIntent.CreateProvider) }, Modifier.fillMaxWidth()) {
                        Text(stringResource(R.string.add_first_provider))
                    }
                }
            }
            // The key lambda reads each provider's id, so a row stays tied to its provider when
            // the list changes. The content-type function is ProviderListNullContentType, which
            // returns null for every item.
            items(
                list.size,
                key = ProviderKeyByIndex({ (it as LLMProviderListItem).id }, list),
                contentType = ProviderContentTypeByIndex(ProviderListNullContentType, list),
            ) { i -> ProviderItemContent(list, emit)(this, i) }
        }
        // The dialog is drawn inside the scaffold content, so it can only appear while the state
        // is Normal.
        state.deleteDialog?.let {
            ProviderDeleteDialog(
                characterCount = it.characterCount,
                onConfirm = { emit(LLMProviderListUiIntent.ConfirmDeleteProvider) },
                onDismiss = { emit(LLMProviderListUiIntent.DismissDialog) },
            )
        }
    }
}

/**
 * The panel tap, the switch and the delete icon each call their own callback. The switch only
 * shows item.enabled, so it moves when the caller's state changes, not on its own.
 */
@Composable
internal fun ProviderListCard(
    item: LLMProviderListItem,
    onClick: () -> Unit,
    onEnabledChange: (Boolean) -> Unit,
    onDeleteRequest: () -> Unit,
) {
    RpPanel(Modifier.clickable(onClick = onClick)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Weight 1 gives the text column the width left over after the switch and the delete
            // button.
            Column(Modifier.weight(1f)) {
                // A blank name, whether empty or only whitespace, falls back to the unnamed label.
                Text(
                    item.name.ifBlank { stringResource(R.string.unnamed_model_config) },
                    style = MaterialTheme.typography.titleMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // This prints the enum constant's name as written in code, not a localized label,
                // followed by the model id.
                Text("${item.providerType.name} · ${item.model}", style = MaterialTheme.typography.bodyMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(
                    item.baseUrl,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Switch(checked = item.enabled, onCheckedChange = onEnabledChange)
            IconButton(onClick = onDeleteRequest) {
                Icon(Icons.Rounded.DeleteOutline, contentDescription = stringResource(R.string.delete_model_config))
            }
        }
    }
}

/** Asks before deleting a provider; names how many characters lose their binding to it. */
@Composable
internal fun ProviderDeleteDialog(characterCount: Int, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    // With zero bound characters the plain message is used. With one or more, the count both picks
    // the plural form and fills the placeholder: for a count of 3, the locale's form for 3 is
    // chosen and 3 is inserted.
    AppDangerDialog(
        onDismissRequest = onDismiss,
        title = stringResource(R.string.delete_model_config),
        text = if (characterCount > 0) {
            pluralStringResource(R.plurals.delete_model_config_with_characters_message, characterCount, characterCount)
        } else {
            stringResource(R.string.delete_model_config_message)
        },
        confirmText = stringResource(R.string.delete),
        onConfirm = onConfirm,
        dismissText = stringResource(R.string.cancel),
    )
}
