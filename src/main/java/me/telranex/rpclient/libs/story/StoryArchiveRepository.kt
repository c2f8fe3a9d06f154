/*
 * Exports a stored story and turns imported documents into drafts that can then be stored.
 * buildTextExportPlan reads the story, its volumes and its chapters. buildArchive reuses that plan
 * and adds character and world-book hints, each carrying names and a short SHA-256 fingerprint. On
 * import, readImport reads the document and either splits plain text into chapters or decodes an
 * archive and matches its hints against the local database. storeImportedStory then writes the
 * draft as a new story with its chapters, volumes, cast and world-book links.
 */
package me.telranex.rpclient.libs.story

import android.content.Context
import android.net.Uri
import java.security.MessageDigest
import me.telranex.rpclient.libs.room.AppDatabase
import me.telranex.rpclient.libs.room.entity.Character
import me.telranex.rpclient.libs.room.entity.LorebookEntry
import me.telranex.rpclient.libs.room.entity.Story
import me.telranex.rpclient.libs.room.entity.StoryChapter
import me.telranex.rpclient.libs.room.entity.StoryCharacter
import me.telranex.rpclient.libs.room.entity.StoryLorebookEntry
import me.telranex.rpclient.libs.room.entity.StoryVolume
import me.telranex.rpclient.libs.utils.readDocumentText
import me.telranex.rpclient.libs.utils.writeDocumentText

/**
 * Story export (archive JSON, plain text, Markdown) and import (archive or text) through document Uris.
 */
class StoryArchiveRepository(
    internal val mAppDatabase: AppDatabase,
    private val mCodec: StoryArchiveCodec,
    private val mContext: Context,
) {
    /**
     * Holds the chapters to render, in the order buildTextExportPlan gives them.
     */
    data class TextExportPlan(
        val title: String,
        val volumes: List<ArchivedVolume>,
        val ungroupedChapters: List<ArchivedChapter>,
    ) {
        /**
         * Plain text keeps each heading as the bare title and ignores the level.
         */
        fun toPlainText(): String = render { text, _ -> text }

        /**
         * Heading depth is 1 for the story title, 2 for volumes and ungrouped chapters, and 3 for
         * chapters inside a volume; a chapter "Dawn" inside a volume renders as "### Dawn".
         */
        fun toMarkdown(): String = render { text, level -> "#".repeat(level) + " " + text }

        // Ungrouped chapters come first, then each volume with its chapters.
        private fun render(heading: (text: String, level: Int) -> String): String = buildList {
            add(heading(title, 1))
            // Content is trimmed. Any entry that is blank after rendering, such as empty content
            // or a blank plain-text title, is removed by the filter. Parts are therefore separated
            // by exactly one blank line, and the text ends with one newline.
            ungroupedChapters.forEach { add(heading(it.title, 2)); add(it.content.trim()) }
            volumes.forEach { volume ->
                add(heading(volume.title, 2))
                volume.chapters.forEach { add(heading(it.title, 3)); add(it.content.trim()) }
            }
        }.filter { it.isNotBlank() }.joinToString("\n\n", postfix = "\n")
    }

    /**
     * Chapters are read once and grouped by volumeId, so chapters with a null volumeId become the
     * ungrouped list. Volumes keep the order the volume DAO returns.
     */
    suspend fun buildTextExportPlan(storyId: Long): TextExportPlan {
        // An unknown id throws IllegalArgumentException, which stops both exports.
        val story = requireNotNull(mAppDatabase.getStoryDao().getById(storyId)) { "Story $storyId not found" }
        // Sorting before groupBy keeps every group in sortOrder, because groupBy preserves
        // encounter order.
        val chapters = mAppDatabase.getStoryChapterDao().getByStoryId(storyId).sortedBy { it.sortOrder }.groupBy { it.volumeId }
        // A volume with no chapters gets an empty list.
        fun archived(volumeId: Long?) = chapters[volumeId].orEmpty().map { ArchivedChapter(it.title, it.content, it.continuationGuidance) }
        return TextExportPlan(
            title = story.title,
            volumes = mAppDatabase.getStoryVolumeDao().getByStoryId(storyId).map { ArchivedVolume(it.title, archived(it.id)) },
            ungroupedChapters = archived(null),
        )
    }

    /**
     * The story is read again here because the plan keeps only its title. Memory, summary, author
     * note and the persona flag come from this second read.
     */
    suspend fun buildArchive(storyId: Long): StoryArchive {
        val plan = buildTextExportPlan(storyId)
        val story = requireNotNull(mAppDatabase.getStoryDao().getById(storyId))
        val characterDao = mAppDatabase.getCharacterDao()
        val entryDao = mAppDatabase.getLorebookEntryDao()
        return StoryArchive(
            title = story.title,
            memory = story.memory,
            summary = story.summary,
            authorNote = story.authorNote,
            includeUserPersona = story.includeUserPersona,
            volumes = plan.volumes,
            ungroupedChapters = plan.ungroupedChapters,
            characters = mAppDatabase.getStoryCharacterDao().getByStoryId(storyId).mapNotNull { relation ->
                characterDao.getCharacterById(relation.characterId)?.let {
                    // activationMode is stored as an ordinal, and an out-of-range value falls back
                    // to Name. The archive carries the reason's name rather than the number.
                    // Characters that no longer exist are skipped by mapNotNull.
                    val reason = StoryCharacterActivationReason.entries.getOrElse(relation.activationMode) { StoryCharacterActivationReason.Name }
                    StoryCharacterHint(it.name, it.fingerprint(), reason.name)
                }
            },
            lorebookEntries = mAppDatabase.getStoryLorebookEntryDao().getByStoryId(storyId).mapNotNull { state ->
                entryDao.getEntryById(state.lorebookEntryId)?.let {
                    // When the entry's lorebook is missing, the name is left empty and the entry
                    // is still exported.
                    val lorebookName = mAppDatabase.getLorebookDao().getLorebookById(it.lorebookId)?.name.orEmpty()
                    StoryLorebookHint(lorebookName, it.name, it.fingerprint())
                }
            },
        )
    }

    /** Text splits into chapters at heading lines; an archive's hints are matched to the local library. */
    suspend fun readImport(uri: Uri, type: StoryImportType): StoryImportDraft {
        // The document is read once, before branching on the type.
        val text = mContext.readDocumentText(uri)
        return when (type) {
            StoryImportType.Text -> {
                // The title is the last path segment without its extension; for example, a segment
                // "Books/tale.txt" gives "tale".
                val title = uri.lastPathSegment.orEmpty().substringAfterLast('/').substringBeforeLast('.')
                StoryImportDraft(type, title, ungroupedChapters = splitChapters(text, title))
            }
            // decode throws for malformed JSON or a version other than 1, before any matching
            // runs.
            StoryImportType.Archive -> matchArchive(mCodec.decode(text))
        }
    }

    suspend fun writeText(uri: Uri, text: String) = mContext.writeDocumentText(uri, text)

    /**
     * Rows are inserted one DAO call at a time, in this order: story, ungrouped chapters, volumes
     * with their chapters, cast, world-book links. The story row must come first because every
     * later row references its id.
     */
    internal suspend fun storeImportedStory(draft: StoryImportDraft, title: String): Long {
        // One timestamp is used as both create and latest time for every inserted row.
        val now = System.currentTimeMillis()
        val storyId = mAppDatabase.getStoryDao().insertOrReplace(
            Story(
                title = title, memory = draft.memory, summary = draft.summary, authorNote = draft.authorNote,
                includeUserPersona = draft.includeUserPersona, worldInfoGenerationStep = 0, revision = 0,
                createTime = now, latestTime = now,
            )
        )
        // sortOrder restarts at 0 for each list, so ungrouped chapters and each volume's chapters
        // are numbered independently.
        suspend fun insertChapters(volumeId: Long?, chapters: List<ArchivedChapter>) = chapters.forEachIndexed { index, chapter ->
            mAppDatabase.getStoryChapterDao().insert(
                StoryChapter(
                    storyId = storyId, volumeId = volumeId, title = chapter.title, content = chapter.content,
                    continuationGuidance = chapter.continuationGuidance, sortOrder = index, contentRevision = 0,
                    createTime = now, latestTime = now,
                )
            )
        }
        insertChapters(null, draft.ungroupedChapters)
        // Each volume is inserted before its chapters, since they need the id that insert returns.
        // A volume's sortOrder is its position in the draft.
        draft.volumes.forEachIndexed { index, volume ->
            insertChapters(mAppDatabase.getStoryVolumeDao().insert(StoryVolume(storyId = storyId, title = volume.title, sortOrder = index)), volume.chapters)
        }
        // The cast sortOrder follows the map's iteration order, which toMap keeps from the
        // archive's character order. If two hints match one character, that character keeps its
        // first position and takes the later mode.
        mAppDatabase.getStoryCharacterDao().insertOrReplaceAll(
            draft.characterModes.entries.mapIndexed { index, (characterId, mode) -> StoryCharacter(storyId, characterId, index, mode) }
        )
        // matchArchive has already made lorebookEntryIds distinct, so each link is inserted once.
        mAppDatabase.getStoryLorebookEntryDao().insertAll(draft.lorebookEntryIds.map { StoryLorebookEntry(storyId, it) })
        return storyId
    }

    // A hint matches the local item with the same fingerprint, else the first with the same name.
    private suspend fun matchArchive(archive: StoryArchive): StoryImportDraft {
        // Every character and every lorebook entry is loaded up front, and each entry is paired
        // with its lorebook's name for the name fallback. Each hint is then matched by a linear
        // scan.
        val characters = mAppDatabase.getCharacterDao().getAllCharacters()
        val entries = mAppDatabase.getLorebookDao().getAllLorebooks().flatMap { lorebook ->
            mAppDatabase.getLorebookEntryDao().getEntriesByLorebookId(lorebook.id).map { lorebook.name to it }
        }
        return StoryImportDraft(
            type = StoryImportType.Archive,
            title = archive.title,
            memory = archive.memory,
            summary = archive.summary,
            authorNote = archive.authorNote,
            includeUserPersona = archive.includeUserPersona,
            volumes = archive.volumes,
            ungroupedChapters = archive.ungroupedChapters,
            characterModes = archive.characters.mapNotNull { hint ->
                val match = characters.firstOrNull { it.fingerprint() == hint.fingerprint } ?: characters.firstOrNull { it.name == hint.name }
                // An unknown mode name falls back to Name. The mode is kept as the reason's
                // ordinal, the form activationMode stores.
                val mode = StoryCharacterActivationReason.entries.firstOrNull { it.name == hint.activationMode } ?: StoryCharacterActivationReason.Name
                // Hints with no local match are dropped.
                match?.let { it.id to mode.ordinal }
            }.toMap(),
            lorebookEntryIds = archive.lorebookEntries.mapNotNull { hint ->
                (entries.firstOrNull { it.second.fingerprint() == hint.fingerprint }
                    ?: entries.firstOrNull { it.first == hint.lorebookName && it.second.name == hint.entryName })?.second?.id
            }.distinct(),
        )
    }

    // Text before the first heading becomes a chapter named after the story; empty chapters (such as
    // volume headings) are dropped.
    private fun splitChapters(text: String, title: String): List<ArchivedChapter> {
        // Headings are the whole lines that CHAPTER_HEADING matches, in document order.
        val headings = CHAPTER_HEADING.findAll(text).toList()
        // Text before the first heading, or the whole text when there is no heading, becomes the
        // first chapter.
        val preface = ArchivedChapter(title, text.substring(0, headings.firstOrNull()?.range?.first ?: text.length).trim())
        return (listOf(preface) + headings.mapIndexed { index, heading ->
            val end = headings.getOrNull(index + 1)?.range?.first ?: text.length
            // The title is the heading line with surrounding spaces and leading '#' marks removed.
            // The content runs from just after the heading line to the next heading. For example,
            // "## One\nhi\n# Two\n" gives chapter "One" with "hi"; "Two" has no content and is
            // dropped.
            ArchivedChapter(heading.value.trim().trimStart('#').trim(), text.substring(heading.range.last + 1, end).trim())
        }).filter { it.content.isNotEmpty() }
    }

    /**
     * Editing a character's name or description changes its fingerprint, which leaves only the
     * name fallback for matching.
     */
    private fun Character.fingerprint() = fingerprint(name, description)

    private fun LorebookEntry.fingerprint() = fingerprint(name, contentTemplate)

    /**
     * Parts are joined with a NUL separator, so ("ab","c") and ("a","bc") hash differently. The
     * result is the first 8 digest bytes as 16 lowercase hex digits.
     */
    private fun fingerprint(vararg parts: String): String = MessageDigest.getInstance("SHA-256")
        .digest(parts.joinToString("\u0000").toByteArray()).take(8).joinToString("") { "%02x".format(it) }

    private companion object {
        /**
         * Matches, case-insensitively and line by line after optional spaces or tabs: one to six
         * '#' followed by text; a line starting with 第, a number in digits or Chinese numerals,
         * and one of 章回节卷; or "chapter" followed by a word.
         */
        val CHAPTER_HEADING = Regex(
            "^[ \\t]*(#{1,6}[ \\t]+\\S.*|第[0-9零一二三四五六七八九十百千万两]+[章回节卷].*|chapter[ \\t]+\\w+.*)$",
            setOf(RegexOption.MULTILINE, RegexOption.IGNORE_CASE),
        )
    }
}
