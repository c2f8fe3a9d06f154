package me.telranex.rpclient.feature.storyeditor.model

/** The export formats with their document type and file extension. */
enum class StoryExportType(val mimeType: String, val extension: String) {
    Txt("text/plain", "txt"),
    Markdown("text/markdown", "md"),
    Archive("application/json", "json"),
}
