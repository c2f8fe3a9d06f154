/*
 * Holds ready-made composable lambdas for the regex script screen: text labels, icons sized and
 * tinted for their slots, the empty-list content, the run-test button body and a preview of the
 * whole layout. Each value is built once with composableLambdaInstance when the object is first
 * accessed, then handed to slots wherever the screen needs it. Recompositions therefore reuse one
 * lambda per slot instead of allocating a new one. No block captures outside variables; each reads
 * only string resources and theme values at composition time. Every key is distinct from the
 * others, so the runtime can tell the groups apart.
 */
package me.telranex.rpclient.feature.regexscript.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.CodeOff
import androidx.compose.material.icons.rounded.ContentCopy
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.FileDownload
import androidx.compose.material.icons.rounded.FileUpload
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.Security
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import me.telranex.rpclient.R
import me.telranex.rpclient.feature.regexscript.presentation.RegexScriptUiState
import me.telranex.rpclient.libs.regex.RegexPlacement
import me.telranex.rpclient.libs.regex.RegexScript

// Shared composable lambda instances used by the regex script screen.
@Suppress("unused")
object RegexScriptLayoutSingletons {
    /**
     * Screen title, set bold here so callers need not style it; the text follows the device locale
     * through the string resource.
     */
    val title = composableLambdaInstance(
        key = -769468977,
        tracked = false,
        block = @Composable {
            Text(
                text = stringResource(R.string.regex_script_title),
                fontWeight = FontWeight.Bold,
            )
        },
    )

    val backIcon = composableLambdaInstance(
        key = 602478191,
        tracked = false,
        block = @Composable {
            // A null contentDescription means this icon adds no accessibility label of its own.
            Icon(
                imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
                contentDescription = null,
            )
        },
    )

    val downloadIcon = composableLambdaInstance(
        key = 1397454876,
        tracked = false,
        block = @Composable {
            // No size modifier is given, so the icon takes Icon's default size, unlike the 18dp
            // action icons further down.
            Icon(
                imageVector = Icons.Rounded.FileDownload,
                contentDescription = null,
            )
        },
    )

    val uploadIcon = composableLambdaInstance(
        key = -197816827,
        tracked = false,
        block = @Composable {
            Icon(
                imageVector = Icons.Rounded.FileUpload,
                contentDescription = null,
            )
        },
    )

    val addIcon = composableLambdaInstance(
        key = 2141003556,
        tracked = false,
        block = @Composable {
            Icon(
                imageVector = Icons.Rounded.Add,
                contentDescription = null,
            )
        },
    )

    /**
     * The item of an empty lazy list.
     */
    val emptyScriptsItem = composableLambdaInstance(
        key = -1899657730,
        tracked = false,
        block = @Composable { EmptyScriptsCard() },
    )

    /**
     * Unlike the other icons, this one is sized to FilterChipDefaults.IconSize so it matches the
     * icon size that filter chips expect.
     */
    val checkIcon = composableLambdaInstance(
        key = 1804491845,
        tracked = false,
        block = @Composable {
            Icon(
                imageVector = Icons.Rounded.Check,
                contentDescription = null,
                modifier = Modifier.size(FilterChipDefaults.IconSize),
            )
        },
    )

    val securityBox = composableLambdaInstance(
        key = 999174276,
        tracked = false,
        block = @Composable {
            // The Box wraps the 20dp icon, so Alignment.Center only has an effect when the parent
            // makes the box larger; the icon then stays in the middle.
            Box(contentAlignment = Alignment.Center) {
                // onTertiaryContainer is the theme color meant for content drawn on a
                // tertiaryContainer background.
                Icon(
                    imageVector = Icons.Rounded.Security,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = MaterialTheme.colorScheme.onTertiaryContainer,
                )
            }
        },
    )

    /**
     * Fills the content slot of a column-based card. The 32dp vertical padding gives the empty
     * state room inside it.
     */
    val emptyScriptsCardContent = composableLambdaInstance(
        key = 2097273621,
        tracked = false,
        block = @Composable {
            // fillMaxWidth together with CenterHorizontally centers the icon and text across the
            // full card width, and spacedBy(8.dp) adds the gap only between the two children, not
            // at the edges.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 32.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The 0.5f alpha halves the opacity of onSurfaceVariant, so the icon looks dimmer
                // than the text below, which uses the same color at full strength.
                Icon(
                    imageVector = Icons.Rounded.CodeOff,
                    contentDescription = null,
                    modifier = Modifier.size(44.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f),
                )
                Text(
                    text = stringResource(R.string.regex_no_scripts),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        },
    )

    val editIcon = composableLambdaInstance(
        key = 666208815,
        tracked = false,
        block = @Composable {
            // Edit and delete carry string descriptions, while the copy icon leaves its
            // description null; the primary tint here and the error tint on delete tell the two
            // actions apart.
            Icon(
                imageVector = Icons.Rounded.Edit,
                contentDescription = stringResource(R.string.edit),
                modifier = Modifier.size(18.dp),
                tint = MaterialTheme.colorScheme.primary,
            )
        },
    )

    val copyIcon = composableLambdaInstance(
        key = 1928335576,
        tracked = false,
        block = @Composable {
            // Tinted onSurfaceVariant so it reads as a secondary action next to the colored edit
            // and delete icons.
            Icon(
                imageVector = Icons.Rounded.ContentCopy,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        },
    )

    val deleteIcon = composableLambdaInstance(
        key = -1165490377,
        tracked = false,
        block = @Composable {
            Icon(
                imageVector = Icons.Rounded.Delete,
                contentDescription = stringResource(R.string.delete),
                modifier = Modifier.size(18.dp),
                tint = MaterialTheme.colorScheme.error,
            )
        },
    )

    val testInputText = composableLambdaInstance(
        key = 1495411010,
        tracked = false,
        block = @Composable {
            // Plain text with default style; the caller decides where it sits and how it looks.
            Text(text = stringResource(R.string.regex_test_input))
        },
    )

    /**
     * Fits the content slot of a button.
     */
    val runTestButtonContent = composableLambdaInstance(
        key = 18067352,
        tracked = false,
        block = @Composable {
            // These three children have no Row of their own and are placed by the calling layout;
            // in a button's content slot that is a row, so the 6dp Spacer becomes a horizontal gap
            // between icon and label.
            Icon(
                imageVector = Icons.Rounded.PlayArrow,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
            )
            Spacer(Modifier.width(6.dp))
            Text(text = stringResource(R.string.regex_run_test))
        },
    )

    val testOutputText = composableLambdaInstance(
        key = 959768541,
        tracked = false,
        block = @Composable {
            Text(text = stringResource(R.string.regex_test_output))
        },
    )

    val minDepthText = composableLambdaInstance(
        key = 1667737636,
        tracked = false,
        block = @Composable {
            // Bare label texts for the depth bounds; the matching value fields live with the
            // caller.
            Text(text = stringResource(R.string.regex_min_depth))
        },
    )

    val maxDepthText = composableLambdaInstance(
        key = 1286743515,
        tracked = false,
        block = @Composable {
            Text(text = stringResource(R.string.regex_max_depth))
        },
    )

    val previewLayout = composableLambdaInstance(
        key = 349553913,
        tracked = false,
        block = @Composable {
            // The preview feeds one fixed script through the Normal state so the layout can be
            // seen without a view model. The Kotlin string "\\/" yields a single backslash before
            // the slash, so the stored pattern is written in slash-delimited form with the
            // trailing flags gis. The replacement is empty, and placement holds the value of
            // RegexPlacement.AiResponse rather than the constant itself.
            RegexScriptLayout(
                state = RegexScriptUiState.Normal(
                    scripts = listOf(
                        RegexScript(
                            id = "1",
                            name = "Hide tags",
                            scriptRegex = "/<tag>.*?<\\/tag>/gis",
                            replaceRegex = "",
                            placement = listOf(RegexPlacement.AiResponse.value),
                        ),
                    ),
                ),
            )
        },
    )
}
