/*
 * Draws the character list screen from a Normal state and turns every tap, text change and dialog
 * action into a CharacterListUiIntent for the caller's onIntent. The rows always come in the same
 * order: page title, search field, then either an empty-state card or the matching character
 * cards. A snapshot flow watches which card keys are on screen and hands each new set, with the
 * avatar size in pixels, to VisibleCharactersCollector. Import progress, import results and the
 * world book budget question are drawn as dialogs over the screen from the state's dialogState.
 */
package me.telranex.rpclient.feature.characterlist.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.flow.distinctUntilChanged
import me.telranex.rpclient.R
import me.telranex.rpclient.feature.characterlist.model.CharacterListItem
import me.telranex.rpclient.feature.characterlist.presentation.CharacterListDialogState
import me.telranex.rpclient.feature.characterlist.presentation.CharacterListUiIntent
import me.telranex.rpclient.feature.characterlist.presentation.CharacterListUiState
import me.telranex.rpclient.libs.character.ImportPhase
import me.telranex.rpclient.ui.dialog.LoadingDialog
import me.telranex.rpclient.ui.widgets.AppTopBar
import me.telranex.rpclient.ui.widgets.RpInfoCard
import me.telranex.rpclient.ui.widgets.RpPageTitle
import me.telranex.rpclient.ui.widgets.RpTagRow

/**
 * The side of every avatar badge; its pixel size also goes out with the visible ids.
 */
private val AvatarSize = 48.dp

@Composable
fun CharacterListLayout(state: CharacterListUiState, onIntent: (CharacterListUiIntent) -> Unit) {
    // None and Finished draw nothing at all, not even the top bar, so the screen stays blank until
    // the first Normal state arrives.
    val normal = state as? CharacterListUiState.Normal ?: return
    val list = normal.characters
    val listState = rememberLazyListState()
    // 48dp rounded to whole pixels at the current density; at a density of 2.625 this is 126 px.
    val avatarPx = with(LocalDensity.current) { AvatarSize.roundToPx() }
    LaunchedEffect(listState) {
        // Only keys that are Long count, so the title, search and empty-state rows, which have no
        // explicit key, drop out of the set. distinctUntilChanged skips scroll frames that leave
        // the same cards visible, so the collector only hears about real changes.
        snapshotFlow { listState.layoutInfo.visibleItemsInfo.mapNotNull { it.key as? Long }.toSet() }
            .distinctUntilChanged()
            .collect(VisibleCharactersCollector(onIntent, avatarPx))
    }
    Scaffold(
        topBar = {
            AppTopBar(stringResource(R.string.character_manager), { onIntent(CharacterListUiIntent.Back) }) {
                IconButton(onClick = { onIntent(CharacterListUiIntent.ImportCharacterClick) }, content = importCharacterIcon)
                IconButton(onClick = { onIntent(CharacterListUiIntent.CreateCharacter) }, content = createCharacterIcon)
            }
        },
    ) { padding ->
        LazyColumn(
            Modifier.fillMaxSize().padding(padding),
            state = listState,
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // totalCount counts every character, so the heading keeps the full count while the
            // query narrows the list below it.
            item { RpPageTitle(stringResource(R.string.character_cards_title), stringResource(R.string.character_cards_count, normal.totalCount)) }
            item {
                OutlinedTextField(
                    normal.query,
                    { onIntent(CharacterListUiIntent.ChangeQuery(it)) },
                    Modifier.fillMaxWidth(),
                    placeholder = searchPlaceholderText,
                    leadingIcon = searchIcon,
                    trailingIcon = if (normal.query.isEmpty()) {
                        // No clear button while the query is empty; once text is typed the button
                        // sends an empty ChangeQuery.
                        null
                    } else {
                        { IconButton(onClick = { onIntent(CharacterListUiIntent.ChangeQuery("")) }, content = clearSearchIcon) }
                    },
                    singleLine = true,
                )
            }
            // A non-blank query with no matches shows the search card with the query as its
            // subtitle. An empty list with an empty or whitespace-only query falls to the next
            // branch and shows the no-cards card plus a create button.
            if (list.isEmpty() && normal.query.isNotBlank()) {
                item { RpInfoCard(icon = Icons.Rounded.Search, title = stringResource(R.string.no_matching_characters), subtitle = normal.query) }
            } else if (list.isEmpty()) {
                item {
                    RpInfoCard(
                        icon = Icons.Rounded.Person,
                        title = stringResource(R.string.no_character_cards),
                        subtitle = stringResource(R.string.no_character_cards_desc),
                    )
                }
                item { Button(onClick = { onIntent(CharacterListUiIntent.CreateCharacter) }, content = createButtonContent) }
            }
            // The card rows follow any empty-state rows, and with an empty list this adds nothing.
            // Each row is drawn by CharacterItemContent, called with the item scope, the row
            // index, the current composer and 0.
            items(list.size, key = ItemKeyAt({ it.id }, list), contentType = ItemContentTypeAt(NullContentType, list)) { index ->
                CharacterItemContent(list, normal, onIntent)(this, index, currentComposer, 0)
            }
        }
    }
    // Drawn after the Scaffold, so the dialogs sit over the whole screen rather than inside the
    // list.
    ImportDialogs(normal.dialogState, onIntent)
}

/**
 * Runs the card on the composer CharacterItemContent hands over, which is not a composable context.
 */
@Suppress("UNCHECKED_CAST")
internal fun CharacterListCard(
    character: CharacterListItem,
    selected: Boolean,
    onClick: () -> Unit,
    onExport: () -> Unit,
    composer: Composer,
    changed: Int,
) {
    val card = @Composable { CharacterCard(character, selected, onClick, onExport) } as (Composer, Int) -> Unit
    card(composer, changed)
}

/**
 * Selected cards get a 2dp primary border. When avatar is null the initial is drawn on the accent
 * colour instead, so a card not yet on screen, or one without an avatar, still shows a round badge
 * of the same size.
 */
@Composable
private fun CharacterCard(character: CharacterListItem, selected: Boolean, onClick: () -> Unit, onExport: () -> Unit) {
    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        color = MaterialTheme.colorScheme.surfaceContainerLow,
        border = if (selected) BorderStroke(2.dp, MaterialTheme.colorScheme.primary) else null,
    ) {
        Row(Modifier.padding(12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            val avatar = character.avatar
            if (avatar != null) {
                Image(avatar, null, Modifier.size(AvatarSize).clip(CircleShape), contentScale = ContentScale.Crop)
            } else {
                Surface(Modifier.size(AvatarSize), shape = CircleShape, color = character.accent) {
                    Box(contentAlignment = Alignment.Center) {
                        Text(character.avatarInitial, color = Color.White, style = MaterialTheme.typography.titleMedium)
                    }
                }
            }
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(character.name, style = MaterialTheme.typography.titleMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // A blank description is skipped entirely instead of leaving an empty line under
                // the name.
                if (character.description.isNotBlank()) {
                    Text(
                        character.description,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                if (character.tags.isNotEmpty()) RpTagRow(character.tags, 3)
            }
            // The export button has its own onExport, separate from the card's onClick.
            IconButton(onClick = onExport, content = exportCharacterIcon)
        }
    }
}

/**
 * Every way out of these dialogs sends DismissDialog, except the budget confirm button, which
 * sends FollowGlobalBudget. While Importing, that same dismiss is how the import gets cancelled.
 */
@Composable
private fun ImportDialogs(dialog: CharacterListDialogState, onIntent: (CharacterListUiIntent) -> Unit) {
    val dismiss = { onIntent(CharacterListUiIntent.DismissDialog) }
    // In Importing, any phase other than Reading shows the saving text, and done and total fill
    // the progress message, for example 3 and 10.
    when (dialog) {
        CharacterListDialogState.None -> Unit
        is CharacterListDialogState.Importing -> LoadingDialog(
            stringResource(R.string.import_character),
            stringResource(
                if (dialog.phase == ImportPhase.Reading) R.string.batch_import_character_reading_progress else R.string.batch_import_character_saving_progress,
                dialog.done,
                dialog.total,
            ),
            dismiss,
        )
        is CharacterListDialogState.ImportResult -> AlertDialog(
            onDismissRequest = dismiss,
            title = { Text(stringResource(R.string.batch_import_character_result_title)) },
            text = { Text(stringResource(R.string.batch_import_character_result_message, dialog.imported, dialog.failed)) },
            confirmButton = { TextButton(onClick = dismiss) { Text(stringResource(R.string.confirm)) } },
        )
        is CharacterListDialogState.LowWorldBookBudget -> AlertDialog(
            onDismissRequest = dismiss,
            title = { Text(stringResource(R.string.low_world_book_budget_title)) },
            text = {
                Text(
                    if (dialog.batch) {
                        // The batch text gets the number of low-budget books, for example 2 when
                        // two imported books sit below the global budget. A single card gets a
                        // fixed message instead.
                        stringResource(R.string.batch_low_world_book_budget_message, dialog.lorebookIds.size)
                    } else {
                        stringResource(R.string.low_embedded_world_book_budget_message)
                    },
                )
            },
            confirmButton = {
                TextButton(onClick = { onIntent(CharacterListUiIntent.FollowGlobalBudget) }) { Text(stringResource(R.string.follow_global_budget)) }
            },
            dismissButton = { TextButton(onClick = dismiss) { Text(stringResource(R.string.keep_imported_budget)) } },
        )
    }
}
