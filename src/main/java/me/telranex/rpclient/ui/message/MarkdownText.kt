package me.telranex.rpclient.ui.message

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp

private val HEADING_REGEX = Regex("^(#{1,6})\\s+(.*)$")
private val DIVIDER_REGEX = Regex("^\\s*([-*_])(\\s*\\1){2,}\\s*$")
private val LIST_REGEX = Regex("^\\s*([-*+]|\\d+[.)])\\s+(.*)$")
private val INLINE_REGEX = Regex("\\*\\*(.+?)\\*\\*|`([^`]+)`|\\*(.+?)\\*|(?<!\\w)_(.+?)_(?!\\w)")

/**
 * Splits text into blocks: ``` fences (an unclosed one runs to the end), # headings, dividers,
 * > quotes, bullet or numbered lists and paragraphs; a blank line ends a paragraph.
 */
internal fun parseMarkdown(text: String): List<MarkdownBlock> {
    val blocks = mutableListOf<MarkdownBlock>()
    val lines = text.lines()
    var i = 0
    while (i < lines.size) {
        val line = lines[i]
        val trimmed = line.trim()
        when {
            trimmed.isEmpty() -> i++
            trimmed.startsWith("```") -> {
                val end = (i + 1 until lines.size).firstOrNull { lines[it].trim().startsWith("```") } ?: lines.size
                blocks += MarkdownBlock.Code(trimmed.removePrefix("```").trim().ifEmpty { null }, lines.subList(i + 1, end).joinToString("\n"))
                i = end + 1
            }
            HEADING_REGEX.matches(trimmed) -> {
                val match = HEADING_REGEX.find(trimmed)!!
                blocks += MarkdownBlock.Heading(match.groupValues[1].length, match.groupValues[2].trim())
                i++
            }
            DIVIDER_REGEX.matches(line) -> {
                blocks += MarkdownBlock.Divider
                i++
            }
            trimmed.startsWith(">") -> {
                val quote = mutableListOf<String>()
                while (i < lines.size && lines[i].trim().startsWith(">")) quote += lines[i++].trim().removePrefix(">").trim()
                blocks += MarkdownBlock.Quote(quote.joinToString("\n"))
            }
            LIST_REGEX.matches(line) -> {
                val items = mutableListOf<MarkdownListItem>()
                while (i < lines.size) {
                    val match = LIST_REGEX.find(lines[i]) ?: break
                    val marker = match.groupValues[1]
                    items += MarkdownListItem(if (marker[0].isDigit()) marker else "•", match.groupValues[2])
                    i++
                }
                blocks += MarkdownBlock.ListBlock(items)
            }
            else -> {
                val paragraph = mutableListOf<String>()
                while (i < lines.size && lines[i].isNotBlank() && !startsOtherBlock(lines[i])) paragraph += lines[i++].trim()
                blocks += MarkdownBlock.Paragraph(paragraph.joinToString("\n"))
            }
        }
    }
    return blocks
}

private fun startsOtherBlock(line: String): Boolean {
    val trimmed = line.trim()
    return trimmed.startsWith("```") || trimmed.startsWith(">") || HEADING_REGEX.matches(trimmed) ||
        DIVIDER_REGEX.matches(line) || LIST_REGEX.matches(line)
}

/** Bold (**), italic (* or _) and inline code (`) spans. */
private fun inlineMarkdown(text: String, codeBackground: Color): AnnotatedString = buildAnnotatedString {
    var last = 0
    INLINE_REGEX.findAll(text).forEach { match ->
        append(text.substring(last, match.range.first))
        val (bold, code, italic, underscored) = match.destructured
        when {
            bold.isNotEmpty() -> withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append(bold) }
            code.isNotEmpty() -> withStyle(SpanStyle(fontFamily = FontFamily.Monospace, background = codeBackground)) { append(code) }
            else -> withStyle(SpanStyle(fontStyle = FontStyle.Italic)) { append(italic + underscored) }
        }
        last = match.range.last + 1
    }
    append(text.substring(last))
}

/** Renders message text as markdown blocks. */
@Composable
fun MarkdownText(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
) {
    val blocks = remember(text) { parseMarkdown(text) }
    val typography = MaterialTheme.typography
    val codeBackground = MaterialTheme.colorScheme.surfaceVariant
    val quoteBar = MaterialTheme.colorScheme.outlineVariant
    Column(modifier, verticalArrangement = Arrangement.spacedBy(6.dp)) {
        blocks.forEach { block ->
            when (block) {
                is MarkdownBlock.Heading -> Text(
                    inlineMarkdown(block.content, codeBackground),
                    color = color,
                    fontWeight = FontWeight.Bold,
                    style = when (block.level) {
                        1 -> typography.titleLarge
                        2 -> typography.titleMedium
                        else -> typography.titleSmall
                    },
                )
                is MarkdownBlock.Paragraph -> Text(inlineMarkdown(block.content, codeBackground), color = color, style = typography.bodyMedium)
                is MarkdownBlock.ListBlock -> Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    block.items.forEach { item ->
                        Row {
                            Text(item.marker, color = color, style = typography.bodyMedium, modifier = Modifier.padding(end = 6.dp))
                            Text(inlineMarkdown(item.content, codeBackground), color = color, style = typography.bodyMedium)
                        }
                    }
                }
                is MarkdownBlock.Quote -> Text(
                    inlineMarkdown(block.content, codeBackground),
                    color = color,
                    fontStyle = FontStyle.Italic,
                    style = typography.bodyMedium,
                    modifier = Modifier
                        .drawBehind { drawRect(quoteBar, size = Size(3.dp.toPx(), size.height)) }
                        .padding(start = 10.dp),
                )
                is MarkdownBlock.Code -> Surface(shape = RoundedCornerShape(8.dp), color = codeBackground) {
                    Text(
                        block.content,
                        fontFamily = FontFamily.Monospace,
                        style = typography.bodySmall,
                        modifier = Modifier.horizontalScroll(rememberScrollState()).padding(10.dp),
                    )
                }
                MarkdownBlock.Divider -> HorizontalDivider()
            }
        }
    }
}
