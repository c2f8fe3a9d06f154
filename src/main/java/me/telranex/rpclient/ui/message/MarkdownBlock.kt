/*
 * Models markdown as a closed set of block kinds, letting a when over MarkdownBlock cover every
 * case without an else branch.
 */
package me.telranex.rpclient.ui.message

internal sealed class MarkdownBlock {
    data class Heading(
        val level: Int,
        val content: String,
    ) : MarkdownBlock()

    data class Paragraph(
        val content: String,
    ) : MarkdownBlock()

    data class ListBlock(
        val items: List<MarkdownListItem>,
    ) : MarkdownBlock()

    data class Quote(
        val content: String,
    ) : MarkdownBlock()

    data class Code(
        val language: String?,
        val content: String,
    ) : MarkdownBlock()

    /**
     * One shared instance, since a divider carries no data.
     */
    data object Divider : MarkdownBlock()
}
