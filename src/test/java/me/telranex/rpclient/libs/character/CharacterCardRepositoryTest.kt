/*
 * Imports character cards from content URIs through CharacterCardRepository into an in-memory Room
 * database, then exports one back as JSON and checks which fields survive the round trip. The
 * fields build the repository graph in dependency order: FileRepository and LorebookRepository
 * feed CharacterRepository, and all of them plus RegexScriptRepository feed the card repository.
 * Robolectric's shadow content resolver serves the inputs, so file() must register a URI before
 * importCards opens it. The export output is captured the same way. Import reports progress
 * through a callback as (phase, done, total) triples, which the test records in order.
 */
package me.telranex.rpclient.libs.character

import android.net.Uri
import androidx.room.Room
import com.google.gson.Gson
import com.google.gson.JsonParser
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.util.Base64
import kotlinx.coroutines.runBlocking
import me.telranex.rpclient.libs.AppModel
import me.telranex.rpclient.libs.regex.RegexScriptCodec
import me.telranex.rpclient.libs.regex.RegexScriptRepository
import me.telranex.rpclient.libs.regex.RegexScriptTarget
import me.telranex.rpclient.libs.room.AppDatabase
import me.telranex.rpclient.libs.room.repository.CharacterRepository
import me.telranex.rpclient.libs.room.repository.FileRepository
import me.telranex.rpclient.libs.room.repository.LorebookRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CharacterCardRepositoryTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * allowMainThreadQueries lets the DAO calls made under runBlocking run on the test thread
     * without Room rejecting them.
     */
    private val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).allowMainThreadQueries().build()
    private val gson = Gson()
    private val files = FileRepository(context, db)
    private val lorebooks = LorebookRepository(context, db, gson)
    private val characters = CharacterRepository(db, files, lorebooks)
    private val scripts = RegexScriptRepository(context, db, RegexScriptCodec(gson), gson)
    private val repository = CharacterCardRepository(context, db, gson, characters, lorebooks, files, scripts)

    @After
    fun close() {
        db.close()
        // Stopping Koin clears the global context so it does not carry into the next test's
        // application.
        stopKoin()
    }

    private fun file(name: String, bytes: ByteArray) = Uri.parse("content://documents/$name").also {
        shadowOf(context.contentResolver).registerInputStream(it, ByteArrayInputStream(bytes))
    }

    // A PNG holding only a tEXt chunk; the reader does not check CRCs.
    private fun png(keyword: String, json: String): ByteArray {
        // The text is the keyword, a NUL separator and the base64 of the JSON, so the JSON reaches
        // the chunk as plain ASCII.
        val text = "$keyword\u0000${Base64.getEncoder().encodeToString(json.toByteArray())}".toByteArray(Charsets.ISO_8859_1)
        // After the signature comes one chunk: a 4-byte length, the 4-byte type, the text, then a
        // 4-byte CRC left at 0, which is why the buffer is 12 bytes longer than the text.
        return byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10) +
            ByteBuffer.allocate(12 + text.size).putInt(text.size).put("tEXt".toByteArray()).put(text).putInt(0).array()
    }

    @Test
    fun importsCardsWithWorldBookAndScriptsThenExportsJson() = runBlocking {
        AppModel.init(context)
        val card = """{"spec":"chara_card_v2","spec_version":"2.0","data":{"name":"Luna","description":"A fox spirit.",
            "first_mes":"Hello.","alternate_greetings":["Welcome back."],"tags":["fantasy"],"creator":"ray",
            "character_book":{"name":"Luna's world","token_budget":300,"entries":[{"keys":["moon"],"content":"The moon is red.",
              "insertion_order":5,"enabled":true,"position":"after_char","extensions":{"depth":2,"probability":80}}]},
            "extensions":{"talkativeness":"0.5","depth_prompt":{"prompt":"Stay in character.","depth":3,"role":"user"},
              "regex_scripts":[{"scriptName":"No stars","findRegex":"/\\*/g","replaceString":"","placement":[2]}]}}}"""
        // Three inputs: a v2 card wrapped in a "data" object, a PNG carrying a flat card under the
        // chara keyword, and a truncated JSON file that must count as a failure rather than stop
        // the batch.
        val uris = listOf(file("luna.json", card.toByteArray()), file("sol.png", png("chara", """{"name":"Sol","description":"Sun."}""")),
            file("broken.json", "{".toByteArray()))
        val progress = mutableListOf<Triple<ImportPhase, Int, Int>>()

        val result = repository.importCards(uris) { phase, done, total -> progress += Triple(phase, done, total) }

        // Two cards import and one fails; the broken file is counted, not thrown.
        assertEquals(2 to 1, result.importedIds.size to result.failed)
        // The third report is Reading 3 of 3, so reading counts every URI including the broken
        // one, while the last report is Saving 2 of 2 because only parsed cards reach saving.
        assertEquals(Triple(ImportPhase.Reading, 3, 3), progress[2])
        assertEquals(Triple(ImportPhase.Saving, 2, 2), progress.last())
        val luna = characters.getCharacterById(result.importedIds[0])!!
        // Greetings are stored as JSON array strings, and extensionsJson keeps only talkativeness
        // because depth_prompt and regex_scripts move into their own columns and tables.
        assertEquals(listOf("Luna", "[\"Hello.\"]", "[\"Welcome back.\"]", "Stay in character.", "{\"talkativeness\":\"0.5\"}"),
            listOf(luna.name, luna.firstMessages, luna.alternateGreetings, luna.depthPromptPrompt, luna.extensionsJson))
        // The depth prompt's role "user" is stored as 1.
        assertEquals(3 to 1, luna.depthPromptDepth to luna.depthPromptRole)
        // The embedded book, with token_budget 300, is the one reported in lowBudgetLorebookIds.
        assertEquals(listOf(luna.characterLorebookId), result.lowBudgetLorebookIds)
        val entry = lorebooks.getEntries(luna.characterLorebookId).single()
        // The entry's "after_char" position becomes 1, and depth 2 and probability 80 are read
        // from the entry's own extensions object.
        assertEquals(listOf("[\"moon\"]", "The moon is red.", 5, 1, 2, 80),
            listOf(entry.keywordsJson, entry.contentTemplate, entry.order, entry.position, entry.depth, entry.probability))
        // The card's regex script is attached to this character as its script target.
        assertEquals(listOf("No stars"), scripts.getScripts(RegexScriptTarget.Character(luna.id)).map { it.name })
        val sol = characters.getCharacterById(result.importedIds[1])!!
        assertEquals("Sun.", sol.description)
        // The stored avatar is as long as the whole PNG, text chunk included.
        assertEquals(png("chara", """{"name":"Sol","description":"Sun."}""").size.toLong(), files.getFile(sol.avatar).length())

        val out = Uri.parse("content://documents/out.json")
        val written = ByteArrayOutputStream()
        shadowOf(context.contentResolver).registerOutputStream(out, written)
        // Export rebuilds the v2 shape: first_mes comes from the first stored greeting, book keys
        // come back as arrays, and depth prompt, regex scripts and talkativeness are merged back
        // into extensions.
        repository.exportJson(luna.id, out)
        val data = JsonParser.parseString(written.toString()).asJsonObject["data"].asJsonObject
        assertEquals("Hello.", data["first_mes"].asString)
        assertEquals("moon", data["character_book"].asJsonObject["entries"].asJsonArray[0].asJsonObject["keys"].asJsonArray[0].asString)
        val extensions = data["extensions"].asJsonObject
        assertEquals("user", extensions["depth_prompt"].asJsonObject["role"].asString)
        assertEquals("No stars", extensions["regex_scripts"].asJsonArray[0].asJsonObject["scriptName"].asString)
        assertEquals("0.5", extensions["talkativeness"].asString)
    }
}
