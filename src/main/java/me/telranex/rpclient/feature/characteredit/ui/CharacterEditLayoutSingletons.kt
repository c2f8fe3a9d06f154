/*
 * Holds fixed composable content for the character edit screen as lambdas stored in an object, so
 * each lambda is created once and callers always get the same instance. The receiver types on the
 * lambdas (LazyItemScope, ColumnScope, RowScope) let them be passed straight into slots that
 * expect that scope. Each piece reads its text from string resources and its colors from the
 * current MaterialTheme when it is composed, so locale and theme changes still show up.
 */
package me.telranex.rpclient.feature.characteredit.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import me.telranex.rpclient.R
import me.telranex.rpclient.feature.characteredit.model.CharacterEditForm
import me.telranex.rpclient.feature.characteredit.presentation.CharacterEditMode
import me.telranex.rpclient.feature.characteredit.presentation.CharacterEditUiState

public object CharacterEditLayoutSingletons {
  /**
   * Delegates to LoadingPanel; the LazyItemScope receiver lets it be passed directly as the
   * content of a lazy list item.
   */
  internal val loadingItem: @Composable LazyItemScope.() -> Unit = {
    LoadingPanel()
  }

  /**
   * Lays out the loading indicator and its label in one full-width row, 12.dp apart and centered
   * vertically.
   */
  internal val loadingPanelContent: @Composable ColumnScope.() -> Unit = {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment =
        Alignment.CenterVertically) {
      // No progress value is passed, so the spinner is indeterminate.
      CircularProgressIndicator()
      Text(stringResource(R.string.loading))
    }
  }

  /**
   * Uses the theme's error color at 80% alpha.
   */
  internal val deleteIcon: @Composable () -> Unit = {
    Icon(Icons.Rounded.Delete, contentDescription = stringResource(R.string.delete),
        tint = MaterialTheme.colorScheme.error.copy(alpha = 0.8F))
  }

  /**
   * The edit glyph is drawn at 16.dp in onPrimary. Whatever is drawn behind this badge must
   * provide the contrasting background.
   */
  internal val changeAvatarBadge: @Composable () -> Unit = {
    Box(Modifier, contentAlignment = Alignment.Center) {
      Icon(Icons.Rounded.Edit, contentDescription = stringResource(R.string.change_avatar),
          modifier = Modifier.size(16.dp), tint = MaterialTheme.colorScheme.onPrimary)
    }
  }

  /**
   * The RowScope receiver matches slots that take row content, such as a button's.
   */
  internal val cancelButtonContent: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.cancel))
  }

  /**
   * Uses a Close glyph, but its content description reuses the same delete string as deleteIcon.
   */
  internal val removeItemIcon: @Composable () -> Unit = {
    Icon(Icons.Rounded.Close, contentDescription = stringResource(R.string.delete))
  }

  internal val modelConfigLabel: @Composable () -> Unit = {
    Text(stringResource(R.string.character_model_config))
  }

  internal val modelConfigHelper: @Composable () -> Unit = {
    Text(stringResource(R.string.character_model_config_helper))
  }

  internal val followGlobalModelItem: @Composable () -> Unit = {
    Text(stringResource(R.string.follow_global_model))
  }

  internal val worldBookLabel: @Composable () -> Unit = {
    Text(stringResource(R.string.associated_world_book))
  }

  internal val noWorldBookItem: @Composable () -> Unit = {
    Text(stringResource(R.string.none))
  }

  /**
   * Like cancelButtonContent, this takes a RowScope receiver for row-content slots.
   */
  internal val manageWorldBooksButtonContent: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.manage_world_books))
  }

  // Preview content with sample character data and a no-op intent handler
  internal val previewContent: @Composable () -> Unit = {
    val state =
        CharacterEditUiState.Normal(CharacterEditMode.Edit, CharacterEditForm(1L, "Character",
        characterTags = listOf("Tag"), description = "Description", roleplayInstructions = "Notes",
        firstMessage = listOf("Hello")))
    CharacterEditLayout(state, {})
  }
}
