/*
 * Converts story archives to and from JSON with Gson, and rejects any decoded archive whose
 * version is not 1.
 */
package me.telranex.rpclient.libs.story

import com.google.gson.Gson

class StoryArchiveCodec(private val mGson: Gson) {
    fun encode(archive: StoryArchive): String = mGson.toJson(archive)

    fun decode(json: String): StoryArchive = mGson.fromJson(json, StoryArchive::class.java).also {
        require(it.version == 1) { "Unsupported story archive version ${it.version}" }
    }
}
