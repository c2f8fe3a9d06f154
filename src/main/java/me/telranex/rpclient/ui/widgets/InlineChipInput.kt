package me.telranex.rpclient.ui.widgets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Icon
import androidx.compose.material3.InputChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp

import me.telranex.rpclient.R

/** Adds the trimmed input as a chip unless it is blank or already present, then leaves input mode. */
internal fun commitCurrentInput(
    cleanChips: List<String>,
    onChipsChanged: (List<String>) -> Unit,
    inputText: MutableState<String>,
    isInputting: MutableState<Boolean>,
) {
    val text = inputText.value.trim()
    if (text.isNotEmpty() && text !in cleanChips) onChipsChanged(cleanChips + text)
    inputText.value = ""
    isInputting.value = false
}

/**
 * Chip list for tags, keywords or categories. Tapping a chip removes it; the add chip opens an
 * inline field that commits on Done or when it loses focus.
 */
@Composable
fun InlineChipInput(
    title: String,
    chips: List<String>,
    onChipsChanged: (List<String>) -> Unit,
    addLabel: String,
    modifier: Modifier = Modifier,
) {
    val cleanChips = remember(chips) { chips.map(String::trim).filter(String::isNotEmpty).distinct() }
    val inputText = remember { mutableStateOf("") }
    val isInputting = remember { mutableStateOf(false) }
    val focused = remember { mutableStateOf(false) }
    val focusRequester = remember { FocusRequester() }
    val commit = commitCurrentInputAction(cleanChips, onChipsChanged, inputText, isInputting)
    LaunchedEffect(isInputting.value) {
        if (isInputting.value) requestInlineChipInputFocus(focusRequester)
    }
    Column(modifier, verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(title, style = MaterialTheme.typography.labelLarge)
            Text(
                stringResource(R.string.chip_count, cleanChips.size),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            cleanChips.forEach { chip ->
                InputChip(
                    selected = false,
                    onClick = { onChipsChanged(cleanChips - chip) },
                    label = { Text(chip) },
                    trailingIcon = {
                        Icon(Icons.Rounded.Close, stringResource(R.string.delete), Modifier.size(16.dp))
                    },
                )
            }
            if (isInputting.value) {
                OutlinedTextField(
                    value = inputText.value,
                    onValueChange = { inputText.value = it },
                    modifier = Modifier
                        .widthIn(min = 120.dp, max = 240.dp)
                        .focusRequester(focusRequester)
                        .onFocusChanged {
                            if (focused.value && !it.isFocused) commit()
                            focused.value = it.isFocused
                        },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(onDone = { commit() }),
                )
            } else {
                AssistChip(
                    onClick = { isInputting.value = true },
                    label = { Text(addLabel) },
                    leadingIcon = { Icon(Icons.Rounded.Add, null, Modifier.size(16.dp)) },
                )
            }
        }
    }
}
