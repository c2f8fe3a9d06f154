/*
 * Converts between the app's lorebook rows and the world-info JSON file, and between key lists and
 * their stored JSON text. Decoding reads each entry object into a LorebookEntry through newEntry,
 * filling defaults for missing fields and keeping the whole object as rawJson. Encoding starts
 * from that rawJson and overwrites every field the app owns, so fields the app does not know
 * survive a round trip. Bad single values fall back to defaults, while a missing entries container
 * or a non-object entry makes decode throw.
 */
package me.telranex.rpclient.feature.worldbooklist

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import me.telranex.rpclient.libs.room.entity.Lorebook
import me.telranex.rpclient.libs.room.entity.LorebookEntry

/**
 * The tavern world-info file: `{"entries": {"0": {...}, ...}}`, one object per entry keyed by uid.
 * Fields this app has no column for stay in the entry's rawJson and are written back on export.
 */
internal object WorldInfoJsonCodec {
    /**
     * Pretty printing is used only for exported files; the plain instance writes compact key lists
     * for storage.
     */
    private val mGson = GsonBuilder().setPrettyPrinting().create()
    private val mPlainGson = Gson()

    /** A JSON string list (or a legacy comma-separated text) as a list. */
    fun keys(json: String): List<String> = runCatching { strings(JsonParser.parseString(json)) }
        .getOrElse { json.split(',').map { it.trim() }.filter { it.isNotEmpty() } }

    /**
     * Always writes a JSON array, e.g. [a, b] becomes ["a","b"], so text stored here is read back
     * by keys through its JSON path, not the comma fallback.
     */
    fun keysJson(keys: List<String>): String = mPlainGson.toJson(keys)

    /**
     * A new book starts with scan depth 2, a token budget of 0, recursive scanning off and empty
     * extensions.
     */
    fun newLorebook(name: String) = Lorebook(
        name = name, description = "", scanDepth = 2, tokenBudget = 0, recursiveScanning = false, extensionsJson = "{}",
    )

    /** An entry from a world-info object; an empty object gives the defaults of a new entry. */
    fun newEntry(lorebookId: Long, o: JsonObject = JsonObject()) = LorebookEntry(
        lorebookId = lorebookId,
        name = o.str("comment"),
        keywordsJson = keysJson(strings(o["key"])),
        secondaryKeywordsJson = keysJson(strings(o["keysecondary"])),
        constant = o.bool("constant") ?: false,
        order = o.int("order") ?: 100,
        depth = o.int("depth") ?: 4,
        category = "[]",
        contentTemplate = o.str("content"),
        disabled = o.bool("disable") ?: false,
        position = o.int("position") ?: 0,
        role = o.int("role") ?: 0,
        probability = o.int("probability") ?: 100,
        ignoreBudget = o.bool("ignoreBudget") ?: false,
        scanDepth = o.int("scanDepth"),
        selectiveLogic = o.int("selectiveLogic") ?: 0,
        matchWholeWords = o.bool("matchWholeWords"),
        caseSensitive = o.bool("caseSensitive"),
        useGroupScoring = o.bool("useGroupScoring") ?: false,
        group = o.str("group"),
        groupOverride = o.bool("groupOverride") ?: false,
        groupWeight = o.int("groupWeight") ?: 100,
        preventRecursion = o.bool("preventRecursion") ?: false,
        delayUntilRecursion = o.bool("delayUntilRecursion") ?: false,
        sticky = o.int("sticky"),
        cooldown = o.int("cooldown"),
        delay = o.int("delay"),
        outletName = o.str("outletName"),
        triggersJson = keysJson(strings(o["triggers"])),
        matchPersonaDescription = o.bool("matchPersonaDescription") ?: false,
        matchCharacterDescription = o.bool("matchCharacterDescription") ?: false,
        matchCharacterPersonality = o.bool("matchCharacterPersonality") ?: false,
        matchCharacterDepthPrompt = o.bool("matchCharacterDepthPrompt") ?: false,
        matchScenario = o.bool("matchScenario") ?: false,
        matchCreatorNotes = o.bool("matchCreatorNotes") ?: false,
        extensionsJson = o["extensions"]?.takeIf { it.isJsonObject }?.toString() ?: "{}",
        rawJson = o.toString(),
    )

    /** The book (named by the file's "name", else [fallbackName]) and its entries, lorebookId 0. */
    fun decode(text: String, fallbackName: String): Pair<Lorebook, List<LorebookEntry>> {
        // The root must be a JSON object; other text throws, which the list view model reports as
        // the import failure toast.
        val root = JsonParser.parseString(text).asJsonObject
        // Entries may be an object keyed by uid, whose keys are dropped and whose values are taken
        // in the object's order, or a plain array.
        val entries = when (val e = root["entries"]) {
            is JsonObject -> e.entrySet().map { it.value }
            is JsonArray -> e.toList()
            else -> throw IllegalArgumentException("no entries")
        }
        // Every element must be an object. Entries get lorebookId 0 and categories "[]", and a
        // blank or missing name in the file falls back to the given name.
        return newLorebook(root.str("name").ifBlank { fallbackName }) to entries.map { newEntry(0, it.asJsonObject) }
    }

    /**
     * Entries are numbered by list position, so the written uids run 0..n-1 whatever uid the
     * stored rawJson held.
     */
    fun encode(lorebook: Lorebook, entries: List<LorebookEntry>): String {
        val map = JsonObject()
        entries.forEachIndexed { uid, e ->
            val o = runCatching { JsonParser.parseString(e.rawJson).asJsonObject }.getOrElse { JsonObject() }
            o.addProperty("uid", uid)
            o.add("key", JsonParser.parseString(e.keywordsJson))
            o.add("keysecondary", JsonParser.parseString(e.secondaryKeywordsJson))
            o.addProperty("comment", e.name)
            o.addProperty("content", e.contentTemplate)
            o.addProperty("constant", e.constant)
            // Derived, not stored: selective is true when there are secondary keys, e.g. ["b"]
            // gives true and [] gives false.
            o.addProperty("selective", keys(e.secondaryKeywordsJson).isNotEmpty())
            o.addProperty("selectiveLogic", e.selectiveLogic)
            o.addProperty("order", e.order)
            o.addProperty("position", e.position)
            o.addProperty("disable", e.disabled)
            o.addProperty("preventRecursion", e.preventRecursion)
            o.addProperty("delayUntilRecursion", e.delayUntilRecursion)
            o.addProperty("probability", e.probability)
            // Also derived: a probability of 75 gives useProbability true, and 100 gives false.
            o.addProperty("useProbability", e.probability < 100)
            o.addProperty("depth", e.depth)
            o.addProperty("group", e.group)
            o.addProperty("groupOverride", e.groupOverride)
            o.addProperty("groupWeight", e.groupWeight)
            // Null counts are added as JSON null, which this Gson instance, built without
            // serializeNulls, leaves out of the output.
            o.addProperty("scanDepth", e.scanDepth)
            o.addProperty("caseSensitive", e.caseSensitive)
            o.addProperty("matchWholeWords", e.matchWholeWords)
            o.addProperty("useGroupScoring", e.useGroupScoring)
            o.addProperty("role", e.role)
            o.addProperty("sticky", e.sticky)
            o.addProperty("cooldown", e.cooldown)
            o.addProperty("delay", e.delay)
            o.add("triggers", JsonParser.parseString(e.triggersJson))
            o.addProperty("ignoreBudget", e.ignoreBudget)
            o.addProperty("outletName", e.outletName)
            o.addProperty("matchPersonaDescription", e.matchPersonaDescription)
            o.addProperty("matchCharacterDescription", e.matchCharacterDescription)
            o.addProperty("matchCharacterPersonality", e.matchCharacterPersonality)
            o.addProperty("matchCharacterDepthPrompt", e.matchCharacterDepthPrompt)
            o.addProperty("matchScenario", e.matchScenario)
            o.addProperty("matchCreatorNotes", e.matchCreatorNotes)
            o.add("extensions", JsonParser.parseString(e.extensionsJson))
            // Each key is the uid as text, such as "0" or "1", matching the object form that
            // decode accepts.
            map.add(uid.toString(), o)
        }
        return mGson.toJson(JsonObject().apply {
            addProperty("name", lorebook.name)
            add("entries", map)
        })
    }

    /**
     * Null or JSON null gives an empty list and an array gives each element's string; any other
     * value is read as comma-separated text, e.g. "a, b" gives [a, b].
     */
    private fun strings(e: JsonElement?): List<String> = when {
        e == null || e is JsonNull -> emptyList()
        e.isJsonArray -> e.asJsonArray.map { it.asString }
        else -> e.asString.split(',').map { it.trim() }.filter { it.isNotEmpty() }
    }

    /**
     * A missing or non-primitive value reads as empty text, so an object-valued comment becomes
     * "".
     */
    private fun JsonObject.str(key: String) = get(key)?.takeIf { it.isJsonPrimitive }?.asString ?: ""
    /**
     * A missing, non-primitive or non-numeric value gives null, so the caller's default or unset
     * value applies; e.g. "order": "x" gives order 100.
     */
    private fun JsonObject.int(key: String) = get(key)?.takeIf { it.isJsonPrimitive }?.let { runCatching { it.asInt }.getOrNull() }
    /**
     * A missing or non-primitive value gives null; Gson reads other primitives, and any
     * non-boolean one counts as true only when its text is "true".
     */
    private fun JsonObject.bool(key: String) = get(key)?.takeIf { it.isJsonPrimitive }?.asBoolean
}
