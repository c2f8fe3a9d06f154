/*
 * Exercises the world book editor, the entry editor, the list screen and their view models against
 * an in-memory AppDatabase. Koin is rebuilt for each test to supply that database, a Gson instance
 * and a LorebookRepository. The test keeps its own LorebookRepository over the same database, so
 * it sees everything the screens write. Tests seed a book with two entries, either drive a screen
 * or emit intents straight into a view model, and then poll the repository. The local await idles
 * the main looper between checks while Room finishes on its own threads.
 */
package me.telranex.rpclient.feature.worldbooklist

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.room.Room
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import java.io.File
import kotlinx.coroutines.runBlocking
import me.telranex.rpclient.R
import me.telranex.rpclient.feature.worldbookedit.WorldBookEditActivity
import me.telranex.rpclient.feature.worldbookedit.WorldBookEditViewModel
import me.telranex.rpclient.feature.worldbookedit.presentation.WorldBookEditUiIntent
import me.telranex.rpclient.feature.worldbookedit.presentation.WorldBookEditUiState
import me.telranex.rpclient.feature.worldbookentryedit.WorldBookEntryEditActivity
import me.telranex.rpclient.feature.worldbooklist.presentation.WorldBookListUiIntent
import me.telranex.rpclient.libs.room.AppDatabase
import me.telranex.rpclient.libs.room.entity.Character
import me.telranex.rpclient.libs.room.repository.LorebookRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// Tall enough that every part of the editors is laid out and can be tapped.
@Config(qualifiers = "w400dp-h2000dp")
@RunWith(RobolectricTestRunner::class)
class WorldBookTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val mContext: Context = ApplicationProvider.getApplicationContext()
    private lateinit var mDb: AppDatabase
    private lateinit var mRepository: LorebookRepository

    @Before
    fun setUp() {
        // The container started with the application is stopped first, so this test's modules can
        // take its place.
        stopKoin()
        // allowMainThreadQueries keeps Room from rejecting queries made on the main thread.
        mDb = Room.inMemoryDatabaseBuilder(mContext, AppDatabase::class.java).allowMainThreadQueries().build()
        startKoin {
            androidContext(mContext)
            // LorebookRepository's three parameters resolve to the context, the database and the
            // Gson single.
            modules(module { single { mDb }; single { Gson() }; single { LorebookRepository(get(), get(), get()) } })
        }
        // This is a separate instance over the same mDb, so reads here see what the screens store.
        mRepository = LorebookRepository(mContext, mDb, Gson())
    }

    @After
    fun tearDown() {
        stopKoin()
        // The database is closed only after Koin stops, so no single still hands it out.
        mDb.close()
    }

    private fun text(id: Int, vararg args: Any) = mContext.getString(id, *args)

    /** Runs the main looper until [done] holds (Room works on its own threads). */
    private fun await(done: () -> Boolean) {
        // The loop gives up after about 2 s of real time in 200 polls of 10 ms.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        error("timed out")
    }

    /** A book "Lore" with a plain entry and a constant one. */
    private fun seedBook(): Long = runBlocking {
        val id = mRepository.saveLorebook(WorldInfoJsonCodec.newLorebook("Lore"))
        mRepository.saveEntry(WorldInfoJsonCodec.newEntry(id).copy(name = "Harbor", keywordsJson = "[\"port\"]"))
        mRepository.saveEntry(WorldInfoJsonCodec.newEntry(id).copy(name = "Sky", constant = true))
        id
    }

    private fun openEditor(id: Long?) = ActivityScenario.launch<WorldBookEditActivity>(
        Intent(mContext, WorldBookEditActivity::class.java).apply { id?.let { putExtra(WorldBookEditActivity.EXTRA_WORLD_BOOK_ID, it) } },
    )

    @Test
    fun toggleFromListChangesActiveCountAndStoredFlag_filterConstant() {
        val id = seedBook()
        openEditor(id)
        // Both seeded entries start enabled, so the count reads 2.
        rule.waitUntil(5000) { rule.onAllNodesWithText(text(R.string.active_entries_count, 2), true).fetchSemanticsNodes().isNotEmpty() }
        // The first switch belongs to Harbor. Turning it off drops the count to 1 and stores
        // disabled as true for Harbor and false for Sky.
        rule.onAllNodes(isToggleable())[0].performClick()
        rule.waitUntil(5000) { rule.onAllNodesWithText(text(R.string.active_entries_count, 1), true).fetchSemanticsNodes().isNotEmpty() }
        val entries = runBlocking { mRepository.getEntries(id) }
        assertEquals(listOf(true, false), entries.map { it.disabled })

        // Only Sky is constant, so the filter leaves it alone on screen.
        rule.onNodeWithText(text(R.string.filter_constant)).performClick()
        rule.onAllNodesWithText("Harbor").assertCountEquals(0)
        rule.onAllNodesWithText("Sky").assertCountEquals(1)
    }

    @Test
    fun fixedBudgetRefusesZeroAndText() {
        // A null id adds no extra, which opens the editor for a new book.
        openEditor(null)
        rule.onAllNodes(hasSetTextAction())[0].performTextReplacement("Atlas")
        rule.onNodeWithText(text(R.string.world_book_budget_fixed_tokens)).performClick()
        for (input in listOf("0", "many")) {
            // The second text field is the budget, shown once fixed tokens is chosen. Neither zero
            // nor a non-number may create a book.
            rule.onAllNodes(hasSetTextAction())[1].performTextReplacement(input)
            rule.onAllNodesWithText(text(R.string.create))[0].performClick()
            // Room writes asynchronously, so a wait for idle comes before the count is read.
            rule.waitForIdle()
            assertEquals(0, runBlocking { mRepository.getAllLorebooks() }.size)
        }
        rule.onAllNodes(hasSetTextAction())[1].performTextReplacement("500")
        rule.onAllNodesWithText(text(R.string.create))[0].performClick()
        rule.waitUntil(5000) { runBlocking { mRepository.getAllLorebooks() }.isNotEmpty() }
        // A valid budget saves the book with 500 as its tokenBudget.
        assertEquals(500, runBlocking { mRepository.getAllLorebooks() }.single().tokenBudget)
    }

    @Test
    fun exportThenImport() {
        val id = seedBook()
        val uri = Uri.fromFile(File(mContext.cacheDir, "lore.json"))
        // The view model is driven by intents alone, with no screen; export and import share one
        // file.
        val viewModel = WorldBookListViewModel()
        viewModel.emit(WorldBookListUiIntent.ExportWorldBook(id, uri))
        await { File(mContext.cacheDir, "lore.json").length() > 0 }
        viewModel.emit(WorldBookListUiIntent.ImportWorldBook(uri))
        await { runBlocking { mRepository.getAllLorebooks() }.size == 2 }
        val book = runBlocking { mRepository.getAllLorebooks() }.first { it.id != id }
        assertEquals("Lore", book.name)
        val entries = runBlocking { mRepository.getEntries(book.id) }
        // Sky was seeded without keywords, so its keywordsJson round-trips as an empty JSON array.
        assertEquals(listOf("Harbor" to "[\"port\"]", "Sky" to "[]"), entries.map { it.name to it.keywordsJson })
        assertEquals(listOf(false, true), entries.map { it.constant })
        ActivityScenario.launch(WorldBookListActivity::class.java)
        // Both the original and the imported book show an entry count of 2, so two rows match.
        rule.waitUntil(5000) { rule.onAllNodesWithText(text(R.string.entry_count, 2)).fetchSemanticsNodes().size == 2 }
    }

    @Test
    fun deleteUnlinksCharacter() {
        val id = seedBook()
        val characterId = runBlocking {
            // The character is linked to the book through characterLorebookId.
            mDb.getCharacterDao().insertOrReplace(
                Character(name = "Mira", avatar = "", characterTags = "[]", description = "", personality = "", scenario = "",
                    firstMessages = "[]", examplesOfDialogue = "", postHistoryInstructions = "", characterLorebookId = id),
            )
        }
        val viewModel = WorldBookEditViewModel()
        viewModel.emit(WorldBookEditUiIntent.Init(id))
        // Deleting is only attempted once the Normal state reports both entries, meaning the book
        // has loaded.
        await { (viewModel.uiStateFlow.value as? WorldBookEditUiState.Normal)?.entryListState?.totalCount == 2 }
        viewModel.emit(WorldBookEditUiIntent.DeleteWorldBookClick)
        // The delete click alone does not delete; the confirm intent is what triggers it.
        viewModel.emit(WorldBookEditUiIntent.ConfirmDeleteWorldBook)
        await { viewModel.uiStateFlow.value is WorldBookEditUiState.Finished }
        // Deleting the book resets the character's link to 0 instead of leaving the removed id in
        // place.
        assertEquals(0L, runBlocking { mDb.getCharacterDao().getCharacterById(characterId) }!!.characterLorebookId)
        assertEquals(null, runBlocking { mRepository.getLorebookById(id) })
    }

    @Test
    fun entryEditorRefusesBadOrderThenSavesKeyword() {
        val id = runBlocking { mRepository.saveLorebook(WorldInfoJsonCodec.newLorebook("Lore")) }
        ActivityScenario.launch<WorldBookEntryEditActivity>(
            Intent(mContext, WorldBookEntryEditActivity::class.java).putExtra(WorldBookEntryEditActivity.EXTRA_WORLD_BOOK_ID, id),
        )
        // Fields are found by their label text, which hasText also matches on a labelled text
        // field.
        val field = { label: Int -> rule.onNode(hasSetTextAction() and hasText(text(label))) }
        field(R.string.entry_name).performTextReplacement("Harbor")
        rule.onAllNodesWithText(text(R.string.add_keyword))[0].performClick()
        // The add keyword action focuses a new input; the IME action commits the typed keyword.
        rule.onNode(isFocused()).performTextInput("port")
        rule.onNode(isFocused()).performImeAction()
        // "soon" is not a number, so the save that follows must store nothing.
        field(R.string.entry_order).performTextReplacement("soon")
        // Save sits below the fold and is scrolled to before the first click.
        rule.onNode(hasScrollAction()).performScrollToNode(hasText(text(R.string.save)))
        rule.onNodeWithText(text(R.string.save)).performClick()
        rule.waitForIdle()
        assertEquals(0, runBlocking { mRepository.getEntries(id) }.size)
        field(R.string.entry_order).performTextReplacement("7")
        rule.onNodeWithText(text(R.string.save)).performClick()
        rule.waitUntil(5000) { runBlocking { mRepository.getEntries(id) }.isNotEmpty() }
        val entry = runBlocking { mRepository.getEntries(id) }.single()
        // The committed keyword is stored as a JSON array and the order as 7.
        assertEquals(Triple("Harbor", "[\"port\"]", 7), Triple(entry.name, entry.keywordsJson, entry.order))
    }
}
