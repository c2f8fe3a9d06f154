/*
 * Lists the two kinds of story import, plain text or archive.
 */
package me.telranex.rpclient.libs.story

enum class StoryImportType {
    Text,
    Archive,
}
