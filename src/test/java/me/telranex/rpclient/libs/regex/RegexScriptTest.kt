/*
 * Exercises regex scripts end to end: scripts are stored per target through the repository on an
 * in-memory Room database, read back as the active list for a character, and applied by the
 * runtime in each placement and mode. A second test round-trips scripts through a content URI.
 */
package me.telranex.rpclient.libs.regex

import android.net.Uri
import androidx.room.Room
import com.google.gson.Gson
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.runBlocking
import me.telranex.rpclient.libs.room.AppDatabase
import me.telranex.rpclient.libs.room.entity.Character
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RegexScriptTest {
    private val context = RuntimeEnvironment.getApplication()
    private val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).allowMainThreadQueries().build()
    private val repository = RegexScriptRepository(context, db, RegexScriptCodec(Gson()), Gson())
    private val runtime = RegexScriptRuntime(RegexScriptEngine())

    @After
    fun close() {
        db.close()
        stopKoin()
    }

    @Test
    fun scriptsRunWhereTheirPlacementAndFlagsSay() = runBlocking {
        val characterId = db.getCharacterDao().insertOrReplace(
            Character(name = "Luna", avatar = "", characterTags = "", description = "", personality = "", scenario = "",
                firstMessages = "[]", examplesOfDialogue = "", postHistoryInstructions = "")
        )
        // Shout and Redact act on user input, Redact only in prompt mode; Hide tags, Bold and
        // Broken act on AI responses, Bold only for markdown display, and Broken has an invalid
        // pattern.
        repository.updateScripts(RegexScriptTarget.Global) {
            listOf(
                RegexScript("u", "Shout", "/hello/gi", "HELLO", listOf(RegexPlacement.UserInput.value)),
                RegexScript("a", "Hide tags", "/<tag>.*?<\\/tag>/gis", "", listOf(RegexPlacement.AiResponse.value)),
                RegexScript("d", "Bold", "/(Luna)/g", "**$1**", listOf(RegexPlacement.AiResponse.value), markdownOnly = true),
                RegexScript("p", "Redact", "/secret/", "[{{match}}]", listOf(RegexPlacement.UserInput.value), promptOnly = true),
                RegexScript("x", "Broken", "/(/g", "", listOf(RegexPlacement.AiResponse.value)),
            )
        }
        repository.updateScripts(RegexScriptTarget.Character(characterId)) {
            listOf(RegexScript("c", "Wolf", "fox", "wolf", listOf(RegexPlacement.AiResponse.value)))
        }
        // Five, not six: Wolf stays inactive until the character is authorized on the next line,
        // while the broken script still counts.
        assertEquals(5, repository.getActiveScripts(listOf(characterId)).size)
        repository.setAuthorized(characterId, true)
        val scripts = repository.getActiveScripts(listOf(characterId))

        // /gi turns both "hello" and "Hello" into HELLO, and the prompt-only Redact is skipped in
        // Direct mode, so Shout is the only hit.
        val input = runtime.run("hello, the secret is Hello", scripts, RegexPlacement.UserInput, RegexExecutionMode.Direct)
        assertEquals("HELLO, the secret is HELLO", input.text)
        assertEquals(listOf(RegexExecutionHit("Shout", RegexScriptScope.Global, RegexPlacement.UserInput, RegexExecutionMode.Direct, true, true)), input.hits)
        // Prompt mode adds Redact, whose {{match}} becomes the matched text.
        assertEquals("HELLO, the [secret] is HELLO", runtime.run(input.text, scripts, RegexPlacement.UserInput, RegexExecutionMode.Prompt).text)

        // The s flag lets the tag pattern cross the newline; Wolf, with no slashes or g flag,
        // replaces only the first "fox"; the invalid pattern lands in errors instead of failing
        // the run.
        val output = runtime.run("Luna <tag>\nthinks</tag>the fox fox", scripts, RegexPlacement.AiResponse, RegexExecutionMode.Direct)
        assertEquals("Luna the wolf fox", output.text)
        assertEquals(listOf("Broken"), output.errors.map { it.scriptName })
        // The last hit comes from the character's Wolf script, after the global ones.
        assertEquals(RegexScriptScope.Character, output.hits.last().scope)
        // Only Bold applies in Display mode: had Wolf run again, the remaining "fox" would change
        // too.
        val display = runtime.run(output.text, scripts, RegexPlacement.AiResponse, RegexExecutionMode.Display)
        assertEquals("**Luna** the wolf fox", display.text)
        assertEquals(false, display.hits.single().persisted)
    }

    @Test
    fun exportedScriptsImportUnchanged() = runBlocking {
        val scripts = listOf(
            RegexScript("1", "Hide tags", "/<tag>.*?<\\/tag>/gis", "", listOf(2, 0), trimStrings = listOf("x"), minDepth = 1, maxDepth = 3),
            RegexScript("2", "Names", "{{char}}", "$1", listOf(1), disabled = true, runOnEdit = false, substituteRegex = 2),
        )
        val uri = Uri.parse("content://documents/regex.json")
        val written = ByteArrayOutputStream()
        shadowOf(context.contentResolver).registerOutputStream(uri, written)
        repository.exportToUri(uri, scripts)
        // The exported bytes become the input stream of the same URI, so the import reads exactly
        // what was written.
        shadowOf(context.contentResolver).registerInputStream(uri, ByteArrayInputStream(written.toByteArray()))
        assertEquals(scripts, repository.importFromUri(uri))
        // A single tavern object with a boolean substituteRegex and no optional keys.
        val single = RegexScriptCodec(Gson()).decode("""{"scriptName":"One","findRegex":"a","replaceString":"b","placement":[2],"substituteRegex":true}""")
        // The missing id decodes to an empty string and true becomes substituteRegex 1.
        assertEquals(listOf(RegexScript("", "One", "a", "b", listOf(2), substituteRegex = 1)), single)
    }
}
