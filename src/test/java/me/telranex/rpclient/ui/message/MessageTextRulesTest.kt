/*
 * Checks two text parsers on fixed inputs: splitting message text into text and think parts, and
 * parsing markdown into blocks.
 */
package me.telranex.rpclient.ui.message

import org.junit.Assert.assertEquals
import org.junit.Test

class MessageTextRulesTest {
    @Test
    fun thinkBlocksSplitAndUnclosedOneRunsToTheEnd() {
        // Tags match in any case, ids join the given prefix and the think block's index,
        // surrounding whitespace is trimmed, and an unclosed block runs to the end marked
        // incomplete.
        assertEquals(
            listOf(
                MessageContentPart.Text("Hi"),
                MessageContentPart.Think("7-0", "plan", isComplete = true),
                MessageContentPart.Text("answer"),
                MessageContentPart.Think("7-1", "still going", isComplete = false),
            ),
            "Hi <THINK>plan</think>\n answer <think>still going".toMessageContentParts("7"),
        )
        assertEquals(emptyList<MessageContentPart>(), " \n".toMessageContentParts("7"))
    }

    @Test
    fun markdownBlockRules() {
        // Consecutive lines form one paragraph, "-" and "*" bullets become "•" while "2." stays,
        // and the unclosed fence takes the rest, so "#" there is no heading.
        val text = "# Title\nfirst\nsecond\n- a\n* b\n2. c\n> quoted\n\n---\n```kt\nval x = 1\n\n# not a heading"
        assertEquals(
            listOf(
                MarkdownBlock.Heading(1, "Title"),
                MarkdownBlock.Paragraph("first\nsecond"),
                MarkdownBlock.ListBlock(listOf(MarkdownListItem("•", "a"), MarkdownListItem("•", "b"), MarkdownListItem("2.", "c"))),
                MarkdownBlock.Quote("quoted"),
                MarkdownBlock.Divider,
                MarkdownBlock.Code("kt", "val x = 1\n\n# not a heading"),
            ),
            parseMarkdown(text),
        )
    }
}
