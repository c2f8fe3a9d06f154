/*
 * Calling this object suspends and asks the repository to build the archive for the one story id
 * it holds.
 */
package me.telranex.rpclient.libs.story

class StoryArchiveExportArchive(
    private val repository: StoryArchiveRepository,
    private val storyId: Long
) {
    suspend operator fun invoke(): StoryArchive = repository.buildArchive(storyId)
}
