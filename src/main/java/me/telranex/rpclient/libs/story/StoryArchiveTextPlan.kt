/*
 * Calling this object suspends and returns the repository's text export plan for the one story id
 * it holds.
 */
package me.telranex.rpclient.libs.story

class StoryArchiveTextPlan(
    private val repository: StoryArchiveRepository,
    private val storyId: Long
) {
    suspend operator fun invoke(): StoryArchiveRepository.TextExportPlan =
        repository.buildTextExportPlan(storyId)
}
