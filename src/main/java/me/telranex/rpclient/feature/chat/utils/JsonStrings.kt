package me.telranex.rpclient.feature.chat.utils

import com.google.gson.Gson
import me.telranex.rpclient.libs.room.entity.Character

private val GSON = Gson()

/**
 * A stored JSON list of strings (tags, greetings, keywords); unreadable text gives an empty list.
 */
fun String.jsonStrings(): List<String> =
    runCatching { GSON.fromJson(this, Array<String>::class.java)?.toList() }.getOrNull().orEmpty()

/** The first messages, then the alternate greetings, without blank ones. */
fun Character.greetings(): List<String> = (firstMessages.jsonStrings() + alternateGreetings.jsonStrings()).filter { it.isNotBlank() }
