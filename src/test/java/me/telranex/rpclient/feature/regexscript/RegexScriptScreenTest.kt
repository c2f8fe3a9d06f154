/*
 * Drives RegexScriptActivity through its Compose UI under Robolectric and checks what
 * RegexScriptRepository ends up holding. Each test seeds scripts straight into the repository or
 * types them in, launches the activity, and then waits for text on screen or a stored value. The
 * test and the screen read one shared store. The helpers run the main looper while they poll, so
 * that work the activity posts can finish. Koin is stopped after every test, so the next
 * application start can build its container again.
 */
package me.telranex.rpclient.feature.regexscript

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.coroutines.runBlocking
import me.telranex.rpclient.R
import me.telranex.rpclient.libs.regex.RegexPlacement
import me.telranex.rpclient.libs.regex.RegexScript
import me.telranex.rpclient.libs.regex.RegexScriptRepository
import me.telranex.rpclient.libs.regex.RegexScriptTarget
import me.telranex.rpclient.libs.room.AppDatabase
import me.telranex.rpclient.libs.room.entity.Character
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * The tall window lays out the whole list and editor, so nodes found by their text can be clicked
 * directly.
 */
@Config(qualifiers = "w400dp-h2000dp")
@RunWith(RobolectricTestRunner::class)
class RegexScriptScreenTest {
    /**
     * An empty rule launches no activity itself; each test starts RegexScriptActivity through
     * ActivityScenario, and the rule then finds that activity's Compose content.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    // RPClientApp has started Koin with appModules.
    private val mContext: Context = ApplicationProvider.getApplicationContext()
    /**
     * Both are resolved from the container the application started, so what the test seeds or
     * reads is what the screen works on.
     */
    private val mDb: AppDatabase = GlobalContext.get().get()
    private val mRepository: RegexScriptRepository = GlobalContext.get().get()

    /**
     * Starting Koin while a container is still running throws, so it is stopped before the next
     * test's application starts another one.
     */
    @After
    fun tearDown() = stopKoin()

    private fun text(id: Int, vararg args: Any) = mContext.getString(id, *args)

    /**
     * The repository API is suspending, so reads block here; with no argument it reads the global
     * list.
     */
    private fun stored(target: RegexScriptTarget = RegexScriptTarget.Global) = runBlocking { mRepository.getScripts(target) }

    private fun seed(target: RegexScriptTarget, vararg names: String) = runBlocking {
        // Each name becomes both the script's id and its name, with a find pattern of slashes
        // around the name, an empty replacement and the AiResponse placement. For example, "First"
        // gives id "First", name "First" and pattern "/First/". The list is built from the names
        // alone.
        mRepository.updateScripts(target) { names.map { RegexScript(it, it, "/$it/", "", listOf(RegexPlacement.AiResponse.value)) } }
    }

    /**
     * A null id adds no extra, which opens the global scripts; an id opens that character's
     * scripts.
     */
    private fun open(characterId: Long? = null) = ActivityScenario.launch<RegexScriptActivity>(
        Intent(mContext, RegexScriptActivity::class.java).apply { characterId?.let { putExtra(RegexScriptActivity.EXTRA_CHARACTER_ID, it) } },
    )

    /**
     * Robolectric's main looper only runs when it is told to, so each poll idles it before
     * checking the condition; waitUntil fails after 5000 ms.
     */
    private fun await(done: () -> Boolean) = rule.waitUntil(5000) {
        shadowOf(Looper.getMainLooper()).idle()
        done()
    }

    /**
     * The substring flag is for messages that are formatted around a variable part.
     */
    private fun shown(text: String, substring: Boolean = false) = rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()

    // The top bar comes last: back, import, export, add.
    private fun topBarAction(index: Int) = rule.onAllNodes(hasClickAction()).run { get(fetchSemanticsNodes().size - 4 + index) }.performClick()

    @Test
    fun addTestAndSave_invalidPatternShowsErrorAndIsNotStored() {
        open()
        await { shown(text(R.string.regex_no_scripts)) }
        topBarAction(3)
        rule.onNodeWithText(text(R.string.regex_script_name)).performTextInput("Shout")
        // The pattern has an opening group with no close, so it cannot compile.
        rule.onNodeWithText(text(R.string.regex_find_regex)).performTextInput("/(/g")
        rule.onNodeWithText(text(R.string.regex_replace_string)).performTextInput("HI")
        rule.onNodeWithText(text(R.string.regex_test_input)).performTextInput("hello Hello")
        rule.onNodeWithText(text(R.string.regex_run_test)).performClick()
        // Formatting the error with an empty argument leaves only its fixed text, which is then
        // matched as a substring of the shown message.
        await { shown(text(R.string.regex_pattern_invalid, ""), substring = true) }
        rule.onNodeWithText(text(R.string.save)).performClick()
        // A failed save shows the same error a second time, so two nodes match, and nothing may be
        // written.
        await { rule.onAllNodesWithText(text(R.string.regex_pattern_invalid, ""), true).fetchSemanticsNodes().size == 2 }
        assertEquals(emptyList<RegexScript>(), stored())

        // The find field is located by the text it now holds and replaced as a whole.
        rule.onNodeWithText("/(/g").performTextReplacement("/hello/gi")
        rule.onNodeWithText(text(R.string.regex_run_test)).performClick()
        // "hello Hello" under /hello/gi matches both words without regard to case and globally, so
        // both become "HI", giving "HI HI".
        await { shown(text(R.string.regex_matched)) && shown("HI HI") }
        rule.onNodeWithText(text(R.string.save)).performClick()
        await { shown("Shout") && stored().isNotEmpty() }
        assertEquals(listOf("Shout" to "/hello/gi"), stored().map { it.name to it.scriptRegex })
    }

    @Test
    fun characterScripts_authorizeDisableAndDragToReorder() {
        // insertOrReplace returns the new row's id, which both the script target and the activity
        // extra then use.
        val characterId = runBlocking {
            mDb.getCharacterDao().insertOrReplace(Character(name = "Luna", avatar = "", characterTags = "", description = "",
                personality = "", scenario = "", firstMessages = "[]", examplesOfDialogue = "", postHistoryInstructions = ""))
        }
        val target = RegexScriptTarget.Character(characterId)
        seed(target, "First", "Second")
        open(characterId)
        await { shown("Luna") && shown("Second") }
        // The first switch is the character's authorization; the second belongs to the first
        // seeded script, "First".
        rule.onAllNodes(isToggleable())[0].performClick()
        await { runBlocking { mRepository.isAuthorized(characterId) } }
        rule.onAllNodes(isToggleable())[1].performClick()
        await { stored(target).first().disabled }

        // Holding for 1000 ms starts a long-press drag, and 20 moves of 20 px carry "First" 400 px
        // down, past "Second".
        rule.onNodeWithText("First").performTouchInput {
            down(center)
            advanceEventTime(1000)
            repeat(20) { moveBy(Offset(0f, 20f)); advanceEventTime(16) }
            up()
        }
        await { stored(target).map { it.name } == listOf("Second", "First") }
    }

    @Test
    fun exportThenImport_clashingIdsAreRemade() {
        seed(RegexScriptTarget.Global, "One")
        val file = File(mContext.cacheDir, "scripts.json")
        val scenario = open()
        await { shown("One") }
        // Export is index 2 and import is index 1. Each asks for a document, which is answered
        // here with a file URI through the shadow activity. The two share one file, so import
        // reads what export just wrote.
        for ((action, message) in listOf(2 to R.string.regex_export_success, 1 to R.string.regex_import_success)) {
            topBarAction(action)
            scenario.onActivity {
                val request = shadowOf(it).nextStartedActivityForResult
                shadowOf(it).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
            }
            await { ShadowToast.getTextOfLatestToast() == text(message) }
        }
        assertTrue(file.readText().contains("One"))
        val scripts = stored()
        // Import appends to the list. The copy's id clashes with the existing "One", so the stored
        // original keeps it and the copy gets a new one.
        assertEquals(listOf("One", "One"), scripts.map { it.name })
        assertEquals("One", scripts[0].id)
        assertTrue(scripts[1].id != "One")
    }
}
