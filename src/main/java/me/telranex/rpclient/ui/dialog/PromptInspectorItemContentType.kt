package me.telranex.rpclient.ui.dialog

import me.telranex.rpclient.libs.prompt.PromptInspectionItem

// Content type of an inspector list entry; every entry uses the default null type.
internal class PromptInspectorItemContentType(
    private val items: List<PromptInspectionItem>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // Indexing still throws for an out-of-range index before null is returned.
        items[index]
        return null
    }
}
