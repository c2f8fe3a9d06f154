/*
 * Runs Robolectric Compose tests for the screens that edit and list LLM providers: entering a key,
 * querying models, testing a model, checking input, saving, renaming and deleting. The class uses
 * the app's Koin graph when the application has started one. Otherwise it starts its own with the
 * same singles over in-memory Room databases, and stopKoin clears either one after each test.
 * Small ComposeTestRule extensions find text fields by their label, and clicks by text plus a
 * click action or by a dialog ancestor, scrolling first where needed. Results are checked through
 * LLMRepository as well as on screen, against a local StandInLLMServer started for each test.
 */
package me.telranex.rpclient.feature.llmproviderlist

import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.room.Room
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import me.telranex.rpclient.R
import me.telranex.rpclient.feature.llmprovideredit.LLMProviderEditActivity
import me.telranex.rpclient.libs.llm.LLMClientFactory
import me.telranex.rpclient.libs.llm.catalog.LLMModelCatalogClientFactory
import me.telranex.rpclient.libs.llm.catalog.LLMModelCatalogRepository
import me.telranex.rpclient.libs.llm.model.LLMProviderProtocol
import me.telranex.rpclient.libs.llm.model.LLMProviderType
import me.telranex.rpclient.libs.room.AppDatabase
import me.telranex.rpclient.libs.room.RequestLogDatabase
import me.telranex.rpclient.libs.room.entity.Character
import me.telranex.rpclient.libs.room.entity.LLMProvider
import me.telranex.rpclient.libs.room.repository.LLMRepository
import me.telranex.rpclient.libs.room.repository.LLMRequestLogRepository
import me.telranex.rpclient.stubs.StandInLLMServer
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LLMProviderScreensTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * A fresh server for each test instance; its port goes into every base URL typed or saved
     * below.
     */
    private val server = StandInLLMServer().start()

    // The app's Koin when the application started it; else the same singles over in-memory databases.
    private val koin = GlobalContext.getOrNull() ?: startKoin {
        modules(
            module {
                single { Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).build() }
                single { Room.inMemoryDatabaseBuilder(context, RequestLogDatabase::class.java).build() }
                single { OkHttpClient() }
                single { LLMRepository(get(), Gson()) }
                single { LLMRequestLogRepository(get()) }
                single { LLMClientFactory(get(), get()) }
                single { LLMModelCatalogRepository(LLMModelCatalogClientFactory(get())) }
            },
        )
    }.koin
    /**
     * Resolved once at construction, after koin is set, so it is the same repository the screens
     * use.
     */
    private val repository = koin.get<LLMRepository>()
    private fun str(id: Int, vararg args: Any) = context.getString(id, *args)

    @After
    fun tearDown() {
        server.stop()
        // Stops whichever Koin was in use, the app's or this class's, so the next test builds a
        // new one.
        stopKoin()
    }

    /**
     * Polls for up to five seconds until at least one node matches.
     */
    private fun ComposeTestRule.await(matcher: SemanticsMatcher) =
        waitUntil(5_000) { onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Matches an editable node that carries the label string, scrolls it into view and replaces
     * its whole text rather than adding to it.
     */
    private fun ComposeTestRule.type(label: Int, text: String) =
        onNode(hasSetTextAction() and hasText(str(label))).performScrollTo().performTextReplacement(text)

    /**
     * Requiring a click action skips plain labels that share the text, such as a field caption.
     */
    private fun ComposeTestRule.click(text: String) = onNode(hasText(text) and hasClickAction()).performScrollTo().performClick()

    /**
     * Limits the match to nodes inside a dialog, so a same-named button behind the dialog isn't
     * hit.
     */
    private fun ComposeTestRule.dialogClick(text: String) = onNode(hasText(text) and hasAnyAncestor(isDialog())).performClick()

    /**
     * Only maxTokens changes between callers: 64 is saved in the first test, 8192 is refused in
     * the second.
     */
    private fun ComposeTestRule.fillNewProvider(maxTokens: String) {
        type(R.string.name, "Stand-in")
        type(R.string.base_url, "http://127.0.0.1:${server.port}/v1")
        type(R.string.max_tokens, maxTokens)
    }

    @Test
    fun createdProviderQueriesModelsTestsAndIsListedEnabled() {
        ActivityScenario.launch<LLMProviderEditActivity>(Intent(context, LLMProviderEditActivity::class.java))
        compose.fillNewProvider("64")
        // The key goes in through the credential dialog, not a plain field.
        compose.click(str(R.string.credential_replace))
        compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextReplacement("key")
        compose.dialogClick(str(R.string.confirm))
        // After confirming, the form shows a pending "replace on save" marker instead of the key
        // itself.
        compose.onNode(hasText(str(R.string.credential_replace_on_save))).assertExists()

        compose.click(str(R.string.query_models))
        compose.await(hasText("stand-in-mini"))
        compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextReplacement("mini")
        compose.onNode(hasText("stand-in-chat")).assertDoesNotExist()
        compose.onNode(hasText("stand-in-mini")).performClick()
        // Picking a model fills the model field with its name.
        compose.onNode(hasSetTextAction() and hasText("stand-in-mini")).assertExists()

        compose.click(str(R.string.model_test))
        // A passing model test shows the success label followed by the server's echoed reply.
        compose.await(hasText("${str(R.string.test_success)}: Echo: Hi"))
        compose.onNode(hasContentDescription(str(R.string.save))).performClick()
        // Saving runs off the UI thread, so the test polls the repository until a row shows up.
        compose.waitUntil(5_000) { runBlocking { repository.getAllProviders() }.isNotEmpty() }

        val saved = runBlocking { repository.getAllProviders() }.single()
        // Comparing strings in one list shows every field in a single failure message; maxTokens
        // is compared as text.
        assertEquals(listOf("Stand-in", "stand-in-mini", "key", "64"), listOf(saved.name, saved.model, saved.apiKey, saved.maxTokens.toString()))
        ActivityScenario.launch<LLMProviderListActivity>(Intent(context, LLMProviderListActivity::class.java))
        compose.await(hasText("Stand-in"))
        // Exactly one toggle is expected on the list, and a newly saved provider is shown switched
        // on.
        compose.onNode(isToggleable()).assertIsOn()
    }

    @Test
    fun invalidHeadersAndMaxTokensNotBelowContextAreRefused() {
        ActivityScenario.launch<LLMProviderEditActivity>(Intent(context, LLMProviderEditActivity::class.java))
        // The first clickable Edit opens the custom headers JSON dialog.
        compose.onAllNodes(hasText(str(R.string.edit)) and hasClickAction())[0].performScrollTo().performClick()
        // Cut-off JSON, so confirming is refused with the invalid-headers message and the dialog
        // stays open.
        compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextReplacement("{\"X-Title\": ")
        compose.dialogClick(str(R.string.confirm))
        compose.onNode(hasText(str(R.string.custom_headers_json_invalid))).assertExists()
        compose.dialogClick(str(R.string.cancel))

        compose.fillNewProvider("8192")
        compose.type(R.string.model_name, "stand-in-chat")
        compose.onNode(hasContentDescription(str(R.string.save))).performClick()
        // Waits for the save attempt to finish before reading the latest toast.
        compose.waitForIdle()
        assertEquals(str(R.string.max_tokens_must_be_less_than_context), ShadowToast.getTextOfLatestToast())
        // The refused save stores nothing.
        assertTrue(runBlocking { repository.getAllProviders() }.isEmpty())
    }

    @Test
    fun editingKeepsTheStoredKeyAndDeletingReportsBoundCharacters() {
        val providerId = runBlocking {
            val id = repository.saveProvider(
                LLMProvider(
                    name = "Stand-in", providerType = LLMProviderType.OpenAICompatible, protocol = LLMProviderProtocol.OpenAICompatible,
                    baseUrl = "http://127.0.0.1:${server.port}/v1", apiKey = "key", model = "stand-in-chat", customHeadersJson = "{}",
                    temperature = 0.7f, topP = 1f, maxTokens = 64, contextTokens = 4096, sendTemperature = true, sendTopP = false,
                    promptPostProcessingMode = 0, isEnabled = true, createTime = 0, updateTime = 0,
                ),
            )
            // Binds two characters to the provider, so the delete dialog below must report a count
            // of 2.
            repeat(2) {
                val character = Character(
                    name = "C$it", avatar = "", characterTags = "[]", description = "", personality = "", scenario = "",
                    firstMessages = "[]", examplesOfDialogue = "", postHistoryInstructions = "",
                )
                repository.setCharacterProvider(koin.get<AppDatabase>().getCharacterDao().insertOrReplace(character), id)
            }
            id
        }
        val list = ActivityScenario.launch<LLMProviderListActivity>(Intent(context, LLMProviderListActivity::class.java))
        compose.await(hasText("Stand-in"))
        compose.onNode(hasText("Stand-in") and hasClickAction()).performClick()
        var edit: Intent? = null
        // A tap on the list item starts the edit screen; its intent is taken from the activity's
        // shadow and relaunched here.
        list.onActivity { edit = shadowOf(it).nextStartedActivity }
        list.close()
        ActivityScenario.launch<LLMProviderEditActivity>(edit)
        // A stored key shows as "credential set" rather than being put into the form.
        compose.await(hasText(str(R.string.credential_set)))
        compose.type(R.string.name, "Renamed")
        compose.onNode(hasContentDescription(str(R.string.save))).performClick()
        compose.waitUntil(5_000) { runBlocking { repository.getProviderById(providerId) }?.name == "Renamed" }
        // Saving without touching the credential keeps the stored key.
        assertEquals("key", runBlocking { repository.getProviderById(providerId) }?.apiKey)

        ActivityScenario.launch<LLMProviderListActivity>(Intent(context, LLMProviderListActivity::class.java))
        compose.await(hasContentDescription(str(R.string.delete_model_config)))
        compose.onNode(hasContentDescription(str(R.string.delete_model_config))).performClick()
        // The message is built with a quantity of 2 and the number 2 as its format argument,
        // matching the two bound characters.
        val message = context.resources.getQuantityString(R.plurals.delete_model_config_with_characters_message, 2, 2)
        compose.await(hasText(message))
        compose.dialogClick(str(R.string.delete))
        // With the only provider deleted, the list shows its empty state.
        compose.await(hasText(str(R.string.no_providers_title)))
        assertEquals(null, runBlocking { repository.getProviderById(providerId) })
    }
}
