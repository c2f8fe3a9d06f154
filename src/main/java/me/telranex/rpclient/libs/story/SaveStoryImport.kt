/*
 * Checks the title and chapter count, then stores the imported draft inside one database
 * transaction.
 */
package me.telranex.rpclient.libs.story

import androidx.room.withTransaction

internal suspend fun StoryArchiveRepository.saveImport(
    title: String,
    draft: StoryImportDraft
) : Long {
    val normalizedTitle = title.trim()
    require(normalizedTitle.isNotEmpty()) { "Story title cannot be blank" }
    require(draft.chapterCount > 0) { "Story must contain at least one chapter" }
    // Failed checks throw IllegalArgumentException before any transaction opens.
    return mAppDatabase.withTransaction {
        storeImportedStory(draft, normalizedTitle)
    }
}
