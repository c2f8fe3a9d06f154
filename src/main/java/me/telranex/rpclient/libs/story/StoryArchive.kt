package me.telranex.rpclient.libs.story

/**
 * A story as written to an archive file. Characters and world-book entries travel as hints that the
 * import matches against the local library.
 */
data class StoryArchive(
    val version: Int = 1,
    val title: String,
    val memory: String,
    val summary: String,
    val authorNote: String,
    val includeUserPersona: Boolean,
    val volumes: List<ArchivedVolume>,
    val ungroupedChapters: List<ArchivedChapter>,
    val characters: List<StoryCharacterHint>,
    val lorebookEntries: List<StoryLorebookHint>,
)

/**
 * What an import would create; characterModes maps the matched local characters to their
 * activation mode, in cast order.
 */
data class StoryImportDraft(
    val type: StoryImportType,
    val title: String,
    val memory: String = "",
    val summary: String = "",
    val authorNote: String = "",
    val includeUserPersona: Boolean = false,
    val volumes: List<ArchivedVolume> = emptyList(),
    val ungroupedChapters: List<ArchivedChapter> = emptyList(),
    val characterModes: Map<Long, Int> = emptyMap(),
    val lorebookEntryIds: List<Long> = emptyList(),
) {
    val chapterCount: Int get() = ungroupedChapters.size + volumes.sumOf { it.chapters.size }
}
