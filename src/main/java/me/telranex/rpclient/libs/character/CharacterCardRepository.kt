/*
 * Imports tavern character cards from document uris and exports a character back as a v2 JSON
 * card. Import reads every uri first, parsing either the base64 text chunk of a PNG or the raw
 * bytes as JSON. It then saves each parsed card in its own Room transaction: the embedded
 * character_book becomes a Lorebook with its entries, then the Character row pointing at it, then
 * any regex scripts. Export rebuilds the same JSON shape from the character, its bound lorebook
 * and its scripts. Missing or mistyped fields do not stop a card, because the small JsonObject
 * accessors turn them into defaults.
 */
package me.telranex.rpclient.libs.character

import android.content.Context
import android.net.Uri
import androidx.room.withTransaction
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.nio.ByteBuffer
import java.util.Base64
import me.telranex.rpclient.libs.AppModel
import me.telranex.rpclient.libs.prompt.WorldInfoPosition
import me.telranex.rpclient.libs.regex.RegexScriptCodec
import me.telranex.rpclient.libs.regex.RegexScriptRepository
import me.telranex.rpclient.libs.regex.RegexScriptTarget
import me.telranex.rpclient.libs.room.AppDatabase
import me.telranex.rpclient.libs.room.entity.Character
import me.telranex.rpclient.libs.room.entity.Lorebook
import me.telranex.rpclient.libs.room.entity.LorebookEntry
import me.telranex.rpclient.libs.room.repository.CharacterRepository
import me.telranex.rpclient.libs.room.repository.FileRepository
import me.telranex.rpclient.libs.room.repository.LorebookRepository
import me.telranex.rpclient.libs.utils.readDocumentBytes
import me.telranex.rpclient.libs.utils.writeDocumentText

/**
 * Passed to the importCards progress callback: Reading counts against all uris, Saving counts
 * against the cards that parsed.
 */
enum class ImportPhase { Reading, Saving }

/** lowBudgetLorebookIds: imported world books whose own token budget is below the global cap. */
data class CardImportResult(
    val importedIds: List<Long>,
    val failed: Int,
    val lowBudgetLorebookIds: List<Long>,
)

/**
 * Tavern character cards (spec v1, v2, v3) as PNG (tEXt chunk "ccv3" or "chara", base64 JSON) or
 * JSON. The embedded character_book becomes a world book bound to the character, and
 * extensions.regex_scripts become the character's (unauthorized) regex scripts.
 */
class CharacterCardRepository(
    private val mContext: Context,
    private val mAppDatabase: AppDatabase,
    private val mGson: Gson,
    private val mCharacterRepository: CharacterRepository,
    private val mLorebookRepository: LorebookRepository,
    private val mFileRepository: FileRepository,
    private val mRegexScriptRepository: RegexScriptRepository,
) {
    private val mRegexScriptCodec = RegexScriptCodec(mGson)

    /** A card that cannot be read or saved counts as failed; the others are still imported. */
    suspend fun importCards(uris: List<Uri>, onProgress: (phase: ImportPhase, done: Int, total: Int) -> Unit): CardImportResult {
        // Phase one reads and parses every uri before anything is saved. A read or parse failure
        // becomes null and is dropped by filterNotNull, but progress is still reported for that
        // uri, so Reading always reaches uris.size.
        val cards = uris.mapIndexed { index, uri ->
            runCatching {
                val bytes = mContext.readDocumentBytes(uri)
                // A file counts as PNG only when it is longer than 8 bytes and starts with
                // PNG_SIGNATURE; anything else is decoded as text and parsed as JSON.
                val png = bytes.takeIf { it.size > 8 && it.copyOf(8).contentEquals(PNG_SIGNATURE) }
                // The top level must be a JSON object, or asJsonObject throws and the uri fails.
                // The PNG bytes travel with the card so saveCard can store them as the avatar; for
                // JSON cards they are null.
                JsonParser.parseString(png?.let(::pngCardJson) ?: String(bytes)).asJsonObject to png
            }.getOrNull().also { onProgress(ImportPhase.Reading, index + 1, uris.size) }
        }.filterNotNull()
        val importedIds = mutableListOf<Long>()
        val lowBudgetLorebookIds = mutableListOf<Long>()
        // Read once, so every card in this import is compared against the same cap.
        val globalCap = AppModel.worldInfoBudgetCap
        // Phase two. A saved card's world book is reported as low budget when its own positive
        // token_budget is below the global cap, or when it has any positive budget and the cap is
        // 0. With cap 2000, a budget of 1500 is listed, while 2500 and 0 are not.
        cards.forEachIndexed { index, (card, png) ->
            runCatching {
                // Each card gets its own transaction, so a card that throws midway rolls back its
                // own lorebook and character rows while earlier cards stay saved.
                mAppDatabase.withTransaction { saveCard(card, png) }
            }.onSuccess { (characterId, lorebook) ->
                importedIds += characterId
                // Without a global cap any fixed budget of the book is the lower one.
                if (lorebook != null && lorebook.tokenBudget > 0 && (globalCap == 0 || lorebook.tokenBudget < globalCap)) lowBudgetLorebookIds += lorebook.id
            }
            // Saving progress is reported for failed cards too, so it ends at cards.size.
            onProgress(ImportPhase.Saving, index + 1, cards.size)
        }
        // failed counts unreadable and unsaved cards together: 5 uris with 1 unparseable card and
        // 1 failed save give 3 ids and failed = 2.
        return CardImportResult(importedIds, uris.size - importedIds.size, lowBudgetLorebookIds)
    }

    /** Writes a v2 card with the bound world book and the character's regex scripts. */
    suspend fun exportJson(characterId: Long, uri: Uri) {
        // An unknown id throws from requireNotNull before any document is written.
        val character = requireNotNull(mCharacterRepository.getCharacterById(characterId)) { "Character $characterId not found" }
        // extensionsJson holds the card extensions stored at import, minus depth_prompt and
        // regex_scripts. Both are rebuilt from current data below and replace any keys of the same
        // name. Unparseable JSON starts from an empty object.
        val extensions = parseObject(character.extensionsJson)
        extensions.add("depth_prompt", JsonObject().apply {
            addProperty("prompt", character.depthPromptPrompt)
            addProperty("depth", character.depthPromptDepth)
            // A stored role index outside ROLES falls back to system.
            addProperty("role", ROLES.getOrElse(character.depthPromptRole) { ROLES[0] })
        })
        // The codec output is parsed back into a tree so the scripts nest as a JSON value rather
        // than a quoted string.
        extensions.add("regex_scripts", JsonParser.parseString(mRegexScriptCodec.encode(mRegexScriptRepository.getScripts(RegexScriptTarget.Character(characterId)))))
        val data = JsonObject().apply {
            addProperty("name", character.name)
            addProperty("description", character.description)
            addProperty("personality", character.personality)
            addProperty("scenario", character.scenario)
            // firstMessages is a JSON list: its first item becomes first_mes and the rest are put
            // ahead of alternateGreetings. For ["a", "b"] and ["c"] this writes first_mes "a" and
            // alternate_greetings ["b", "c"]; an empty list writes an empty first_mes.
            addProperty("first_mes", strings(character.firstMessages).firstOrNull().orEmpty())
            addProperty("mes_example", character.examplesOfDialogue)
            addProperty("creator_notes", character.creatorNotes)
            addProperty("system_prompt", character.systemPrompt)
            addProperty("post_history_instructions", character.postHistoryInstructions)
            add("alternate_greetings", mGson.toJsonTree(strings(character.firstMessages).drop(1) + strings(character.alternateGreetings)))
            add("tags", mGson.toJsonTree(strings(character.characterTags)))
            addProperty("creator", character.creator)
            addProperty("character_version", character.characterVersion)
            // character_book is written only when the bound lorebook id resolves to a lorebook.
            mLorebookRepository.getLorebookById(character.characterLorebookId)?.let { add("character_book", characterBook(it)) }
            add("extensions", extensions)
        }
        val card = JsonObject().apply {
            // The wrapper always declares v2, whatever spec the character was imported from.
            addProperty("spec", "chara_card_v2")
            addProperty("spec_version", "2.0")
            add("data", data)
        }
        // Written as indented JSON through a separately built Gson with pretty printing.
        mContext.writeDocumentText(uri, GsonBuilder().setPrettyPrinting().create().toJson(card))
    }

    // Returns the new character id and its world book, if the card has one.
    private suspend fun saveCard(card: JsonObject, png: ByteArray?): Pair<Long, Lorebook?> {
        // Cards without a data object carry their fields at the top level, so the card itself is
        // read.
        val data = card.obj("data") ?: card
        val extensions = data.obj("extensions") ?: JsonObject()
        // remove takes depth_prompt and regex_scripts out of extensions, so they are kept in their
        // own columns and tables and not repeated in extensionsJson; exportJson adds them back. A
        // depth_prompt that is not an object reads as empty, which gives the defaults below.
        val depthPrompt = extensions.remove("depth_prompt")?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
        val regexScripts = extensions.remove("regex_scripts")
        // The world book is saved first so its generated id can go into characterLorebookId; a
        // book with a blank name takes the character's name.
        val lorebook = data.obj("character_book")?.let { saveCharacterBook(it, data.str("name")) }
        // The PNG bytes are saved as the avatar file, and a JSON card gets an empty avatar. Text
        // fields default to an empty string through str. Tags and alternate greetings accept an
        // array or one comma-separated string, and first_mes is stored as a one-item list kept
        // apart from alternate_greetings. Depth defaults to 4. A role not found exactly in ROLES
        // gives index -1, which is coerced to 0: "user" gives 1, "User" gives 0.
        val characterId = mCharacterRepository.saveCharacter(
            Character(
                name = data.str("name"),
                avatar = png?.let { mFileRepository.saveFile(it, "image/png") }.orEmpty(),
                characterTags = mGson.toJson(strings(data["tags"])),
                description = data.str("description"),
                creatorNotes = data.str("creator_notes"),
                personality = data.str("personality"),
                scenario = data.str("scenario"),
                firstMessages = mGson.toJson(listOf(data.str("first_mes"))),
                examplesOfDialogue = data.str("mes_example"),
                postHistoryInstructions = data.str("post_history_instructions"),
                systemPrompt = data.str("system_prompt"),
                creator = data.str("creator"),
                characterVersion = data.str("character_version"),
                alternateGreetings = mGson.toJson(strings(data["alternate_greetings"])),
                extensionsJson = extensions.toString(),
                depthPromptPrompt = depthPrompt.str("prompt"),
                depthPromptDepth = depthPrompt.int("depth") ?: 4,
                depthPromptRole = ROLES.indexOf(depthPrompt.str("role")).coerceAtLeast(0),
                characterLorebookId = lorebook?.id ?: 0,
            )
        )
        // Scripts are written only for a non-empty array, and the update replaces the character's
        // script list with the decoded one.
        if (regexScripts is JsonArray && regexScripts.size() > 0) {
            val scripts = mRegexScriptCodec.decode(regexScripts.toString())
            mRegexScriptRepository.updateScripts(RegexScriptTarget.Character(characterId)) { scripts }
        }
        // The lorebook is returned with its id so importCards can check its budget.
        return characterId to lorebook
    }

    /**
     * Missing book fields default to scan depth 2, token budget 0 and no recursive scanning;
     * extensions is kept as raw JSON text, or "{}".
     */
    private suspend fun saveCharacterBook(book: JsonObject, characterName: String): Lorebook {
        val lorebook = Lorebook(
            name = book.str("name").ifBlank { characterName },
            description = book.str("description"),
            scanDepth = book.int("scan_depth") ?: 2,
            tokenBudget = book.int("token_budget") ?: 0,
            recursiveScanning = book["recursive_scanning"]?.takeIf { it.isJsonPrimitive }?.asBoolean ?: false,
            extensionsJson = book.obj("extensions")?.toString() ?: "{}",
        )
        // saveLorebook returns the new id, and the copy carries it so the entries and the
        // character can point at this book.
        val saved = lorebook.copy(id = mLorebookRepository.saveLorebook(lorebook))
        // A missing or non-array entries field saves no entries. An entry that is not a JSON
        // object throws from asJsonObject, which fails the whole card and rolls back its
        // transaction.
        for (entry in book["entries"] as? JsonArray ?: JsonArray()) mLorebookRepository.saveEntry(bookEntry(saved.id, entry.asJsonObject))
        return saved
    }

    // A character_book entry keeps the tavern fields in its extensions; its own keys win.
    private fun bookEntry(lorebookId: Long, o: JsonObject): LorebookEntry {
        // x is the entry's extensions object, empty when missing. Tavern fields are read from o
        // and the rest from x; for case_sensitive the top-level value is used when present.
        val x = o.obj("extensions") ?: JsonObject()
        // The name comes from comment, else name, and category is always "[]". disabled is set
        // only when enabled is explicitly false, so a missing enabled leaves the entry active. A
        // numeric position in extensions wins over the top-level text, where only "after_char"
        // maps to AFTER_CHARACTER. rawJson keeps the whole entry as read.
        return LorebookEntry(
            lorebookId = lorebookId,
            name = o.str("comment").ifBlank { o.str("name") },
            keywordsJson = mGson.toJson(strings(o["keys"])),
            secondaryKeywordsJson = mGson.toJson(strings(o["secondary_keys"])),
            constant = o.bool("constant") ?: false,
            order = o.int("insertion_order") ?: 100,
            depth = x.int("depth") ?: 4,
            category = "[]",
            contentTemplate = o.str("content"),
            disabled = o.bool("enabled") == false,
            position = x.int("position") ?: if (o.str("position") == "after_char") WorldInfoPosition.AFTER_CHARACTER else WorldInfoPosition.BEFORE_CHARACTER,
            role = x.int("role") ?: 0,
            probability = x.int("probability") ?: 100,
            ignoreBudget = x.bool("ignore_budget") ?: false,
            scanDepth = x.int("scan_depth"),
            selectiveLogic = x.int("selectiveLogic") ?: 0,
            matchWholeWords = x.bool("match_whole_words"),
            caseSensitive = o.bool("case_sensitive") ?: x.bool("case_sensitive"),
            useGroupScoring = x.bool("use_group_scoring") ?: false,
            group = x.str("group"),
            groupOverride = x.bool("group_override") ?: false,
            groupWeight = x.int("group_weight") ?: 100,
            preventRecursion = x.bool("prevent_recursion") ?: false,
            delayUntilRecursion = x.bool("delay_until_recursion") ?: false,
            sticky = x.int("sticky"),
            cooldown = x.int("cooldown"),
            delay = x.int("delay"),
            outletName = x.str("outlet_name"),
            triggersJson = mGson.toJson(strings(x["triggers"])),
            matchPersonaDescription = x.bool("match_persona_description") ?: false,
            matchCharacterDescription = x.bool("match_character_description") ?: false,
            matchCharacterPersonality = x.bool("match_character_personality") ?: false,
            matchCharacterDepthPrompt = x.bool("match_character_depth_prompt") ?: false,
            matchScenario = x.bool("match_scenario") ?: false,
            matchCreatorNotes = x.bool("match_creator_notes") ?: false,
            extensionsJson = x.toString(),
            rawJson = o.toString(),
        )
    }

    /**
     * Builds the character_book object for export, the reverse of saveCharacterBook and bookEntry.
     * Entry ids are list positions starting at 0, not database ids.
     */
    private suspend fun characterBook(lorebook: Lorebook): JsonObject = JsonObject().apply {
        addProperty("name", lorebook.name)
        addProperty("description", lorebook.description)
        addProperty("scan_depth", lorebook.scanDepth)
        addProperty("token_budget", lorebook.tokenBudget)
        addProperty("recursive_scanning", lorebook.recursiveScanning)
        add("extensions", parseObject(lorebook.extensionsJson))
        add("entries", JsonArray().apply {
            mLorebookRepository.getEntries(lorebook.id).forEachIndexed { index, e ->
                add(JsonObject().apply {
                    addProperty("id", index)
                    // keywordsJson, secondaryKeywordsJson and triggersJson are parsed as JSON, so
                    // each must hold valid JSON text or the export throws.
                    add("keys", JsonParser.parseString(e.keywordsJson))
                    add("secondary_keys", JsonParser.parseString(e.secondaryKeywordsJson))
                    addProperty("comment", e.name)
                    addProperty("content", e.contentTemplate)
                    addProperty("constant", e.constant)
                    // selective is derived: it is true exactly when there are secondary keywords.
                    addProperty("selective", strings(e.secondaryKeywordsJson).isNotEmpty())
                    addProperty("insertion_order", e.order)
                    addProperty("enabled", !e.disabled)
                    // Position is written twice: here as text, limited to after_char or
                    // before_char, and in extensions as the stored number, which bookEntry reads
                    // first on re-import.
                    addProperty("position", if (e.position == WorldInfoPosition.AFTER_CHARACTER) "after_char" else "before_char")
                    addProperty("case_sensitive", e.caseSensitive)
                    // The stored extensions are the base, and the fields below overwrite keys of
                    // the same name, so values edited in the app take the place of what the card
                    // brought in.
                    add("extensions", parseObject(e.extensionsJson).apply {
                        addProperty("position", e.position)
                        addProperty("depth", e.depth)
                        addProperty("role", e.role)
                        addProperty("probability", e.probability)
                        addProperty("ignore_budget", e.ignoreBudget)
                        // Nullable fields such as scan_depth, sticky, cooldown and delay are
                        // written as JSON null when unset; on import, int treats null as missing,
                        // so they come back as null.
                        addProperty("scan_depth", e.scanDepth)
                        addProperty("selectiveLogic", e.selectiveLogic)
                        addProperty("match_whole_words", e.matchWholeWords)
                        addProperty("use_group_scoring", e.useGroupScoring)
                        addProperty("group", e.group)
                        addProperty("group_override", e.groupOverride)
                        addProperty("group_weight", e.groupWeight)
                        addProperty("prevent_recursion", e.preventRecursion)
                        addProperty("delay_until_recursion", e.delayUntilRecursion)
                        addProperty("sticky", e.sticky)
                        addProperty("cooldown", e.cooldown)
                        addProperty("delay", e.delay)
                        addProperty("outlet_name", e.outletName)
                        add("triggers", JsonParser.parseString(e.triggersJson))
                        addProperty("match_persona_description", e.matchPersonaDescription)
                        addProperty("match_character_description", e.matchCharacterDescription)
                        addProperty("match_character_personality", e.matchCharacterPersonality)
                        addProperty("match_character_depth_prompt", e.matchCharacterDepthPrompt)
                        addProperty("match_scenario", e.matchScenario)
                        addProperty("match_creator_notes", e.matchCreatorNotes)
                    })
                })
            }
        })
    }

    // The card text of a PNG: the "ccv3" tEXt chunk if present, else "chara", base64-encoded JSON.
    private fun pngCardJson(png: ByteArray): String {
        val texts = mutableMapOf<String, String>()
        var offset = PNG_SIGNATURE.size
        // Each pass needs the 8 bytes of length and type. The first chunk starts at 8, and a
        // 13-byte chunk moves the offset to 8 + 13 + 12 = 33. A length running past the end makes
        // the String constructor throw, which fails the card.
        while (offset + 8 <= png.size) {
            val length = ByteBuffer.wrap(png, offset, 4).int
            if (String(png, offset + 4, 4, Charsets.ISO_8859_1) == "tEXt") {
                val text = String(png, offset + 8, length, Charsets.ISO_8859_1)
                texts[text.substringBefore('\u0000').lowercase()] = text.substringAfter('\u0000')
            }
            offset += length + 12
        }
        // ccv3 is preferred over chara; a PNG with neither throws, and the card counts as failed.
        val encoded = requireNotNull(texts["ccv3"] ?: texts["chara"]) { "No character data in PNG" }
        // The MIME decoder skips line breaks inside the base64 text.
        return String(Base64.getMimeDecoder().decode(encoded))
    }

    /**
     * Text that is not valid JSON gives an empty list.
     */
    private fun strings(json: String): List<String> = runCatching { strings(JsonParser.parseString(json)) }.getOrDefault(emptyList())

    /**
     * Array items that are primitives become strings, numbers included, and other items are
     * dropped. A single primitive is split on commas: "fantasy, , magic" gives ["fantasy",
     * "magic"].
     */
    private fun strings(element: JsonElement?): List<String> = when {
        element is JsonArray -> element.filter { it.isJsonPrimitive }.map { it.asString }
        element != null && element.isJsonPrimitive -> element.asString.split(',').map { it.trim() }.filter { it.isNotEmpty() }
        else -> emptyList()
    }

    /**
     * Invalid JSON or a non-object value gives a new empty object that callers can add to.
     */
    private fun parseObject(json: String): JsonObject = runCatching { JsonParser.parseString(json).asJsonObject }.getOrDefault(JsonObject())

    /**
     * These accessors do not throw on a wrong type: obj gives null for a non-object, and str gives
     * "" for a missing or non-primitive value, JSON null included.
     */
    private fun JsonObject.obj(key: String) = get(key)?.takeIf { it.isJsonObject }?.asJsonObject
    private fun JsonObject.str(key: String) = get(key)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
    /**
     * int gives null when the primitive cannot be read as an Int, such as "abc".
     */
    private fun JsonObject.int(key: String) = get(key)?.takeIf { it.isJsonPrimitive }?.let { runCatching { it.asInt }.getOrNull() }
    /**
     * bool reads any primitive through Gson's asBoolean and gives null when the key is missing or
     * not a primitive.
     */
    private fun JsonObject.bool(key: String) = get(key)?.takeIf { it.isJsonPrimitive }?.asBoolean

    private companion object {
        /**
         * Compared against a file's first 8 bytes; its size is also the offset where the chunk
         * walk starts.
         */
        val PNG_SIGNATURE = byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10)
        // depth_prompt.role names by the index stored in depthPromptRole.
        val ROLES = listOf("system", "user", "assistant")
    }
}
