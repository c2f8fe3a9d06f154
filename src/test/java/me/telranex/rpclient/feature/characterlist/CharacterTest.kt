package me.telranex.rpclient.feature.characterlist

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.room.Room
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.google.gson.JsonParser
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import me.telranex.rpclient.R
import me.telranex.rpclient.appModules
import me.telranex.rpclient.feature.characteredit.CharacterEditActivity
import me.telranex.rpclient.feature.characteredit.CharacterEditViewModel
import me.telranex.rpclient.feature.characteredit.presentation.CharacterEditUiState
import me.telranex.rpclient.feature.chat.ChatActivity
import me.telranex.rpclient.feature.imagecrop.ImageCropActivity
import me.telranex.rpclient.feature.regexscript.RegexScriptActivity
import me.telranex.rpclient.libs.AppModel
import me.telranex.rpclient.libs.character.CharacterCardRepository
import me.telranex.rpclient.libs.llm.model.LLMProviderProtocol
import me.telranex.rpclient.libs.llm.model.LLMProviderType
import me.telranex.rpclient.libs.regex.RegexScriptCodec
import me.telranex.rpclient.libs.regex.RegexScriptRepository
import me.telranex.rpclient.libs.room.AppDatabase
import me.telranex.rpclient.libs.room.entity.Character
import me.telranex.rpclient.libs.room.entity.LLMProvider
import me.telranex.rpclient.libs.room.entity.Lorebook
import me.telranex.rpclient.libs.room.repository.CharacterRepository
import me.telranex.rpclient.libs.room.repository.ChatRepository
import me.telranex.rpclient.libs.room.repository.FileRepository
import me.telranex.rpclient.libs.room.repository.LLMRepository
import me.telranex.rpclient.libs.room.repository.LorebookRepository
import me.telranex.rpclient.stubs.StandInLLMServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// Tall enough that every field of the editor is laid out.
@Config(qualifiers = "w400dp-h2000dp")
@RunWith(RobolectricTestRunner::class)
class CharacterTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val mContext: Context = ApplicationProvider.getApplicationContext()
    private lateinit var mDb: AppDatabase
    private lateinit var mFiles: FileRepository
    private lateinit var mLorebooks: LorebookRepository
    private lateinit var mCharacters: CharacterRepository
    private lateinit var mLLM: LLMRepository

    @Before
    fun setUp() {
        stopKoin()
        AppModel.init(mContext)
        mDb = Room.inMemoryDatabaseBuilder(mContext, AppDatabase::class.java).allowMainThreadQueries().build()
        val gson = Gson()
        mFiles = FileRepository(mContext, mDb)
        mLorebooks = LorebookRepository(mContext, mDb, gson)
        mCharacters = CharacterRepository(mDb, mFiles, mLorebooks)
        mLLM = LLMRepository(mDb, gson)
        val scripts = RegexScriptRepository(mContext, mDb, RegexScriptCodec(gson), gson)
        val cards = CharacterCardRepository(mContext, mDb, gson, mCharacters, mLorebooks, mFiles, scripts)
        startKoin {
            androidContext(mContext)
            modules(appModules, module { single { mDb }; single { gson }; single { mFiles }; single { mLorebooks }; single { mCharacters }; single { mLLM }; single { cards } })
        }
    }

    @After
    fun tearDown() {
        stopKoin()
        mDb.close()
    }

    private fun text(id: Int, vararg args: Any) = mContext.getString(id, *args)

    // Room and the crop run on their own threads; the screen's coroutines run when the rule idles.
    private fun waitFor(done: () -> Boolean) {
        repeat(250) {
            rule.waitForIdle()
            if (done()) return
            Thread.sleep(20)
        }
        error("timed out")
    }

    private fun shown(text: String) = rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    private fun character(name: String, lorebookId: Long = 0, avatar: String = "") = runBlocking {
        mCharacters.saveCharacter(Character(name = name, avatar = avatar, characterTags = "[]", description = "$name's story",
            personality = "", scenario = "", firstMessages = "[\"Hi\"]", examplesOfDialogue = "", postHistoryInstructions = "",
            characterLorebookId = lorebookId))
    }

    private fun openEditor(id: Long?) = ActivityScenario.launch<CharacterEditActivity>(
        Intent(mContext, CharacterEditActivity::class.java).apply { id?.let { putExtra(CharacterEditActivity.EXTRA_CHARACTER_ID, it) } },
    ).also { waitFor { shown(text(R.string.name)) } }

    // Answers the activity's last request for a result with data.
    private fun <A : Activity> ActivityScenario<A>.answer(data: Intent) = onActivity {
        val request = shadowOf(it).nextStartedActivityForResult
        shadowOf(it).receiveResult(request.intent, Activity.RESULT_OK, data)
    }

    private fun ActivityScenario<CharacterEditActivity>.avatar(): String? {
        var avatar: String? = null
        onActivity { avatar = (ViewModelProvider(it)[CharacterEditViewModel::class.java].uiStateFlow.value as? CharacterEditUiState.Normal)?.form?.avatar }
        return avatar
    }

    @Test
    fun createWithTwoGreetingsAndProvider_reopenShowsThem() {
        val providerId = runBlocking {
            mLLM.saveProvider(LLMProvider(name = "Stand-in", providerType = LLMProviderType.OpenAICompatible, protocol = LLMProviderProtocol.OpenAICompatible,
                baseUrl = "http://127.0.0.1:1", apiKey = "", model = "m", customHeadersJson = "{}", temperature = 1f, topP = 1f, maxTokens = 100,
                contextTokens = 1000, sendTemperature = true, sendTopP = true, promptPostProcessingMode = 0, isEnabled = true, createTime = 0, updateTime = 0))
        }
        openEditor(null)
        rule.onNode(hasText(text(R.string.name)) and hasSetTextAction()).performTextInput("Mira")
        rule.onNode(hasText(text(R.string.character_first_message_index, 1)) and hasSetTextAction()).performTextInput("Hello.")
        rule.onNodeWithText(text(R.string.add)).performClick()
        rule.onNode(hasText(text(R.string.character_first_message_index, 2)) and hasSetTextAction()).performTextInput("Welcome back.")
        rule.onNodeWithText(text(R.string.follow_global_model)).performClick()
        rule.onNodeWithText("Stand-in").performClick()
        rule.onNodeWithText(text(R.string.save)).performClick()

        waitFor { runBlocking { mCharacters.getAllCharacters().any { mLLM.getCharacterProviderId(it.id) == providerId } } }
        val stored = runBlocking { mCharacters.getAllCharacters() }.single()
        assertEquals("[\"Hello.\",\"Welcome back.\"]", stored.firstMessages)

        openEditor(stored.id)
        listOf("Mira", "Hello.", "Welcome back.", "Stand-in").forEach { waitFor { shown(it) } }
    }

    @Test
    fun searchFiltersList_noMatchState() {
        character("Mira")
        character("Orin")
        ActivityScenario.launch(CharacterListActivity::class.java)
        waitFor { shown("Orin") }
        val search = rule.onNode(hasSetTextAction())
        search.performTextInput("mir")
        waitFor { !shown("Orin") }
        rule.onNodeWithText("Mira").assertExists()
        search.performTextReplacement("zzz")
        waitFor { shown(text(R.string.no_matching_characters)) }
        rule.onNodeWithContentDescription(text(R.string.clear_search)).performClick()
        waitFor { shown("Orin") && shown("Mira") }
    }

    @Test
    fun importJsonCardWithWorldBook_followGlobalBudget_exportBack() {
        val card = File(mContext.cacheDir, "luna.json").apply {
            writeText("""{"spec":"chara_card_v2","data":{"name":"Luna","first_mes":"Hello.","character_book":{"name":"Moon lore",
                "token_budget":300,"entries":[{"keys":["moon"],"content":"The moon is red.","enabled":true}]}}}""")
        }
        val scenario = ActivityScenario.launch(CharacterListActivity::class.java)
        waitFor { shown(text(R.string.character_manager)) }
        rule.onNodeWithContentDescription(text(R.string.import_character)).performClick()
        scenario.answer(Intent().setData(Uri.fromFile(card)))
        waitFor { shown(text(R.string.follow_global_budget)) }
        rule.onNodeWithText(text(R.string.follow_global_budget)).performClick()

        val luna = runBlocking { mCharacters.getAllCharacters() }.single()
        waitFor { runBlocking { mLorebooks.getLorebookById(luna.characterLorebookId)?.tokenBudget == 0 } }
        assertEquals("The moon is red.", runBlocking { mLorebooks.getEntries(luna.characterLorebookId) }.single().contentTemplate)

        val out = File(mContext.cacheDir, "out.json")
        rule.onNodeWithContentDescription(text(R.string.export_character)).performClick()
        scenario.onActivity { assertEquals("Luna.json", shadowOf(it).peekNextStartedActivityForResult().intent.getStringExtra(Intent.EXTRA_TITLE)) }
        scenario.answer(Intent().setData(Uri.fromFile(out)))
        waitFor { out.length() > 0 }
        val book = JsonParser.parseString(out.readText()).asJsonObject["data"].asJsonObject["character_book"].asJsonObject
        assertEquals("Moon lore", book["name"].asString)
        assertEquals("moon", book["entries"].asJsonArray[0].asJsonObject["keys"].asJsonArray[0].asString)
    }

    @Test
    fun cropReplacesAvatar_oldFilesDeletedOnSave() {
        val original = runBlocking { mFiles.saveFile(byteArrayOf(1), "image/png") }
        val id = character("Mira", avatar = original)
        val picked = Uri.fromFile(File(mContext.cacheDir, "photo.png").also { ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", it) })
        val crop = ActivityScenario.launchActivityForResult<ImageCropActivity>(Intent(mContext, ImageCropActivity::class.java).setData(picked))
        waitFor { shown(text(R.string.image_crop_shape_circle)) }
        rule.onNodeWithText(text(R.string.image_crop_shape_circle)).performClick()
        rule.onNodeWithText(text(R.string.save)).performClick()
        waitFor {
            var finishing = false
            crop.onActivity { finishing = it.isFinishing }
            finishing
        }
        val uuid = crop.result.resultData.getStringExtra(ImageCropActivity.EXTRA_FILE_UUID)!!
        assertEquals(512, BitmapFactory.decodeFile(mFiles.getFile(uuid).path).width)

        // Two crops in one edit: the second replaces the first, and saving drops the stored avatar.
        val earlier = runBlocking { mFiles.saveFile(byteArrayOf(2), "image/png") }
        val list = ActivityScenario.launch(CharacterListActivity::class.java).also { waitFor { shown("Mira") } }
        val editor = openEditor(id)
        for ((cropped, result) in listOf(earlier to Intent().putExtra(ImageCropActivity.EXTRA_FILE_UUID, earlier), uuid to crop.result.resultData)) {
            rule.onNodeWithContentDescription(text(R.string.change_avatar)).performClick()
            editor.answer(Intent().setData(picked))
            editor.answer(result)
            waitFor { editor.avatar() == cropped }
        }
        assertFalse(mFiles.getFile(earlier).exists())
        rule.onNodeWithText(text(R.string.save)).performClick()
        waitFor { !mFiles.getFile(original).exists() }
        assertEquals(uuid, runBlocking { mCharacters.getCharacterById(id)?.avatar })
        // Back on the list, the card shows the new image instead of the letter.
        list.moveToState(Lifecycle.State.CREATED).moveToState(Lifecycle.State.RESUMED)
        waitFor { !shown("M") }
    }

    // Launches the activity that the last screen started and closes that screen.
    private fun <A : Activity> ActivityScenario<*>.next(): ActivityScenario<A> {
        rule.waitForIdle()
        val intent = shadowOf(mContext as Application).nextStartedActivity
        close()
        return ActivityScenario.launch(intent)
    }

    @Test
    fun importedCardScript_authorisedFromEditor_changesChatInput() {
        val server = StandInLLMServer().start()
        val card = File(mContext.cacheDir, "luna.json").apply {
            writeText("""{"spec":"chara_card_v2","data":{"name":"Luna","first_mes":"Hello.","extensions":{"regex_scripts":[{"id":"c",
                "scriptName":"cat to dog","findRegex":"/cat/g","replaceString":"dog","placement":[1]}]}}}""")
        }
        val list = ActivityScenario.launch(CharacterListActivity::class.java)
        waitFor { shown(text(R.string.character_manager)) }
        rule.onNodeWithContentDescription(text(R.string.import_character)).performClick()
        list.answer(Intent().setData(Uri.fromFile(card)))
        waitFor { shown("Luna") }
        rule.onNodeWithText("Luna").performClick()
        val editor = list.next<CharacterEditActivity>()
        waitFor { shown(text(R.string.regex_script_title)) }
        rule.onNodeWithText(text(R.string.regex_script_title)).performClick()
        val scripts = editor.next<RegexScriptActivity>()
        waitFor { shown("cat to dog") }
        rule.onAllNodes(isToggleable())[0].performClick()
        val luna = runBlocking { mCharacters.getAllCharacters() }.single()
        waitFor { runBlocking { GlobalContext.get().get<RegexScriptRepository>().isAuthorized(luna.id) } }
        scripts.close()

        AppModel.selectedProviderId = runBlocking {
            mLLM.saveProvider(LLMProvider(name = "Stand-in", providerType = LLMProviderType.OpenAICompatible, protocol = LLMProviderProtocol.OpenAICompatible,
                baseUrl = "http://127.0.0.1:${server.port}/v1/", apiKey = "key", model = "m", customHeadersJson = "{}", temperature = 1f, topP = 1f,
                maxTokens = 100, contextTokens = 1000, sendTemperature = true, sendTopP = true, promptPostProcessingMode = 0, isEnabled = true,
                createTime = 0, updateTime = 0))
        }
        val chats: ChatRepository = GlobalContext.get().get()
        val sessionId = runBlocking { chats.createSession(luna.id, "Night", "", "Kai", "", emptySet(), "Hello.") }
        ActivityScenario.launch<ChatActivity>(Intent(mContext, ChatActivity::class.java).putExtra(ChatActivity.EXTRA_SESSION_ID, sessionId.toString()))
        waitFor { shown("Hello.") }
        rule.onNode(hasSetTextAction()).performTextInput("my cat")
        rule.onNodeWithContentDescription(text(R.string.send)).performClick()
        // The script ran on the input; the run is over when the send button is back.
        waitFor {
            runBlocking { chats.getMessages(sessionId) }.map { it.content } == listOf("Hello.", "my dog", "Echo: my dog") &&
                rule.onAllNodesWithContentDescription(text(R.string.send)).fetchSemanticsNodes().isNotEmpty()
        }
        server.stop()
    }

    @Test
    fun deleteWithWorldBook() {
        val bookId = runBlocking { mLorebooks.saveLorebook(Lorebook(name = "Lore", description = "", scanDepth = 2, tokenBudget = 0,
            recursiveScanning = false, extensionsJson = "{}")) }
        val id = character("Mira", lorebookId = bookId)
        openEditor(id)
        rule.onNodeWithContentDescription(text(R.string.delete)).performClick()
        rule.onNodeWithText(text(R.string.delete_character_and_world_book)).performClick()
        waitFor { runBlocking { mLorebooks.getLorebookById(bookId) == null } }
        assertNull(runBlocking { mCharacters.getCharacterById(id) })
    }
}
