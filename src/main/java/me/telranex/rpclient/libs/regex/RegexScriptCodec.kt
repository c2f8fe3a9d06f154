/*
 * Converts between RegexScript lists and the tavern JSON, mapping each field to its tavern key
 * (scriptName, findRegex, replaceString and the rest). decode accepts a single object or an array
 * and fills missing or null keys with defaults. encode always writes an array through a
 * pretty-printing Gson that keeps nulls. encodeOne uses the injected Gson as given, for the
 * per-row copy the repository stores. Both directions go through the same key names, so encode
 * writes every field that decode reads.
 */
package me.telranex.rpclient.libs.regex

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/** Reads and writes the tavern regex JSON: one script object or an array of them. */
class RegexScriptCodec(private val gson: Gson) {
    /**
     * With serializeNulls, a script with no minDepth is written as "minDepth": null instead of
     * leaving the key out.
     */
    private val mPrettyGson = gson.newBuilder().setPrettyPrinting().serializeNulls().create()

    /** Throws JsonParseException (or IllegalStateException) on text that is not such JSON. */
    fun decode(json: String): List<RegexScript> {
        val root = JsonParser.parseString(json)
        // A primitive root, or any array element that is not an object, makes asJsonObject throw,
        // so one bad entry fails the whole import.
        val objects = if (root.isJsonArray) root.asJsonArray.map { it.asJsonObject } else listOf(root.asJsonObject)
        // Missing keys give "" for strings, empty lists and false for flags, except runOnEdit,
        // which defaults to true. Placement entries that cannot be read as an int are dropped, so
        // [2, "x", null] decodes to [2]. A boolean substituteRegex becomes 1 for true and 0 for
        // false.
        return objects.map { obj ->
            RegexScript(
                id = obj.string("id"),
                name = obj.string("scriptName"),
                scriptRegex = obj.string("findRegex"),
                replaceRegex = obj.string("replaceString"),
                placement = obj.array("placement").mapNotNull { runCatching { it.asInt }.getOrNull() },
                trimStrings = obj.array("trimStrings").mapNotNull { runCatching { it.asString }.getOrNull() },
                disabled = obj.boolean("disabled", false),
                markdownOnly = obj.boolean("markdownOnly", false),
                promptOnly = obj.boolean("promptOnly", false),
                runOnEdit = obj.boolean("runOnEdit", true),
                // Older files store a boolean here.
                substituteRegex = obj.value("substituteRegex")?.let { if (it.asJsonPrimitive.isBoolean) (if (it.asBoolean) 1 else 0) else it.asInt } ?: 0,
                minDepth = obj.value("minDepth")?.asInt,
                maxDepth = obj.value("maxDepth")?.asInt,
            )
        }
    }

    /**
     * Output is always an array, even for one script, so decoding it gives back the same number of
     * scripts.
     */
    fun encode(scripts: List<RegexScript>): String =
        mPrettyGson.toJson(JsonArray().apply { scripts.forEach { add(toJson(it)) } })

    /** One script as its JSON object text, as stored beside the row. */
    fun encodeOne(script: RegexScript): String = gson.toJson(toJson(script))

    /**
     * trimStrings and placement are always written as arrays, empty when the lists are empty, so
     * decode reads them back as empty lists.
     */
    private fun toJson(script: RegexScript) = JsonObject().apply {
        addProperty("id", script.id)
        addProperty("scriptName", script.name)
        addProperty("findRegex", script.scriptRegex)
        addProperty("replaceString", script.replaceRegex)
        add("trimStrings", JsonArray().apply { script.trimStrings.forEach(::add) })
        add("placement", JsonArray().apply { script.placement.forEach(::add) })
        addProperty("disabled", script.disabled)
        addProperty("markdownOnly", script.markdownOnly)
        addProperty("promptOnly", script.promptOnly)
        addProperty("runOnEdit", script.runOnEdit)
        addProperty("substituteRegex", script.substituteRegex)
        // A null Int becomes a JSON null here, and the Gson that serializes the object decides
        // whether it is kept.
        addProperty("minDepth", script.minDepth)
        addProperty("maxDepth", script.maxDepth)
    }

    /**
     * An explicit JSON null is treated exactly like a missing key, so both fall through to the
     * caller's default.
     */
    private fun JsonObject.value(key: String): JsonElement? = get(key)?.takeUnless { it.isJsonNull }
    private fun JsonObject.string(key: String) = value(key)?.asString.orEmpty()
    /**
     * Throws when the value is an object or an array, because asBoolean cannot read either.
     */
    private fun JsonObject.boolean(key: String, default: Boolean) = value(key)?.asBoolean ?: default
    /**
     * A value that is present but not an array yields an empty list rather than an error.
     */
    private fun JsonObject.array(key: String): List<JsonElement> = value(key)?.takeIf { it.isJsonArray }?.asJsonArray?.toList().orEmpty()
}
