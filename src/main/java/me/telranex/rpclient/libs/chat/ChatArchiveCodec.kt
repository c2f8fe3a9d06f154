package me.telranex.rpclient.libs.chat

import com.google.gson.Gson

/**
 * A chat as written to a JSON file. source is the ChatMessage.Source name; a summary keeps the index
 * of the last message it covers.
 */
data class ChatArchive(
    val version: Int = 1,
    val title: String,
    val characterName: String,
    val userName: String,
    val userDescription: String,
    val userNote: String,
    val messages: List<ArchivedChatMessage>,
)

data class ArchivedChatMessage(
    val source: String,
    val content: String,
    val createTime: Long,
    val coveredMessageIndex: Int? = null,
)

class ChatArchiveCodec(private val mGson: Gson) {
    fun encode(archive: ChatArchive): String = mGson.toJson(archive)

    fun decode(json: String): ChatArchive = mGson.fromJson(json, ChatArchive::class.java).also {
        require(it.version == 1) { "Unsupported chat archive version ${it.version}" }
    }
}
