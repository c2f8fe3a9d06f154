package me.telranex.rpclient.libs.llm.adapter

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import me.telranex.rpclient.libs.llm.model.LLMUsage

/**
 * Null for a blank chunk, "[DONE]", unparsable JSON or anything but an object.
 */
internal fun parseStreamJsonObject(raw: String): JsonObject? {
    if (raw.isBlank() || raw == "[DONE]") return null
    return runCatching { JsonParser.parseString(raw) }.getOrNull()?.takeIf { it.isJsonObject }?.asJsonObject
}

internal fun arrayOrNull(obj: JsonObject, key: String): JsonArray? =
    obj.get(key)?.takeIf { it.isJsonArray }?.asJsonArray

internal fun objectOrNull(obj: JsonObject, key: String): JsonObject? =
    obj.get(key)?.takeIf { it.isJsonObject }?.asJsonObject

/**
 * The value only when it is a JSON string, untrimmed: streamed text keeps its spaces.
 */
internal fun stringOrNull(obj: JsonObject, key: String): String? =
    obj.get(key)?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isString }?.asString

internal fun booleanOrFalse(obj: JsonObject, key: String): Boolean {
    val value = obj.get(key)?.takeIf { it.isJsonPrimitive } ?: return false
    return value.asJsonPrimitive.let { if (it.isBoolean) it.asBoolean else it.isString && it.asString == "true" }
}

internal fun intOrNull(obj: JsonObject, key: String): Int? =
    obj.get(key)?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isNumber }?.asInt

/**
 * Reads the three token counts under the given keys; null when the object is missing.
 */
internal fun usageOrNull(obj: JsonObject?, prompt: String, completion: String, total: String): LLMUsage? =
    obj?.let { LLMUsage(intOrNull(it, prompt), intOrNull(it, completion), intOrNull(it, total)) }

internal fun stringArray(values: List<String>): JsonArray = JsonArray().apply { values.forEach(::add) }

/**
 * Merges patch into target: nested objects are merged key by key, anything else replaces.
 * A string equal to [placeholder] becomes [replacement], and its key is dropped when that is null.
 */
internal fun deepMerge(target: JsonObject, patch: JsonObject, placeholder: String, replacement: String?) {
    for ((key, value) in patch.entrySet()) {
        val current = target.get(key)
        when {
            value.isJsonObject -> {
                val nested = current?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject().also { target.add(key, it) }
                deepMerge(nested, value.asJsonObject, placeholder, replacement)
            }
            value.isPlaceholder(placeholder) ->
                if (replacement == null) target.remove(key) else target.addProperty(key, replacement)
            else -> target.add(key, value)
        }
    }
}

private fun JsonElement.isPlaceholder(placeholder: String) =
    isJsonPrimitive && asJsonPrimitive.isString && asString == placeholder
