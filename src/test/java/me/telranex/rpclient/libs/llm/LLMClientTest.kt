/*
 * Drives LLM clients from LLMClientFactory against a local HTTP server. It checks streamed event
 * order, the request log, provider resolution, HTTP errors, body patches and the model catalog.
 * Every client shares one OkHttpClient and writes to LLMRequestLogRepository on an in-memory
 * database, so a test can read back what was sent and received. provider() builds an enabled
 * provider aimed at the server's port, with a custom header, temperature off, top_p on and an
 * optional JSON patch for the request body. tearDown stops Koin, the server and the log database
 * after each test.
 */
package me.telranex.rpclient.libs.llm

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import me.telranex.rpclient.libs.AppModel
import me.telranex.rpclient.libs.llm.LLMProviderUnavailableException.Reason
import me.telranex.rpclient.libs.llm.adapter.LLMRequestBodyPatchException
import me.telranex.rpclient.libs.llm.catalog.LLMModelCatalogClientFactory
import me.telranex.rpclient.libs.llm.catalog.LLMModelCatalogRepository
import me.telranex.rpclient.libs.llm.model.LLMGenerationRequest
import me.telranex.rpclient.libs.llm.model.LLMMessage
import me.telranex.rpclient.libs.llm.model.LLMMessageRole
import me.telranex.rpclient.libs.llm.model.LLMProviderProtocol
import me.telranex.rpclient.libs.llm.model.LLMProviderType
import me.telranex.rpclient.libs.llm.model.LLMStreamEvent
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
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LLMClientTest {
    /**
     * The server starts as the field initializes, so each test instance gets its own running
     * server and port.
     */
    private val mServer = StandInLLMServer().start()
    private val mContext = ApplicationProvider.getApplicationContext<Context>()
    private val mLogDatabase = Room.inMemoryDatabaseBuilder(mContext, RequestLogDatabase::class.java).allowMainThreadQueries().build()
    private val mLogs = LLMRequestLogRepository(mLogDatabase)
    private val mOkHttpClient = OkHttpClient()
    private val mFactory = LLMClientFactory(mOkHttpClient, mLogs)
    private val mRequest = LLMGenerationRequest(
        listOf(LLMMessage(LLMMessageRole.System, "Be brief."), LLMMessage(LLMMessageRole.User, "hello there")),
        routingSessionId = "chat-7",
    )

    @After
    fun tearDown() {
        stopKoin()
        mServer.stop()
        mLogDatabase.close()
    }

    /**
     * Tests vary only protocol, apiKey and patch; sendTemperature false and sendTopP true let the
     * log show which sampling fields reach the body.
     */
    private fun provider(protocol: LLMProviderProtocol, apiKey: String = "key", patch: String = "{}") = LLMProvider(
        name = "Stand-in", providerType = LLMProviderType.OpenAICompatible, protocol = protocol,
        baseUrl = "http://127.0.0.1:${mServer.port}/v1/", apiKey = apiKey, model = "stand-in-chat",
        customHeadersJson = """{"X-Title": "RPClient"}""", requestBodyPatchJson = patch,
        temperature = 0.7f, topP = 0.9f, maxTokens = 64, contextTokens = 4096, sendTemperature = false, sendTopP = true,
        promptPostProcessingMode = 0, isEnabled = true, createTime = 0, updateTime = 0,
    )

    @Test
    fun openAICompatibleStreamArrivesInOrderAndIsLogged() = runBlocking {
        // ${'$'} emits a literal dollar sign in the raw string, so the patch carries the
        // placeholder $rpclient.routing_session_id, which the log check below shows replaced by
        // the request's routingSessionId.
        val patch = """{"session_id": "${'$'}rpclient.routing_session_id", "reasoning": {"effort": "low"}}"""
        val events = mFactory.create(provider(LLMProviderProtocol.OpenAICompatible, patch = patch)).stream(mRequest).toList()

        // Expected order: Connected, a reasoning delta, several text deltas that join to the
        // echoed user message, then Finished with finish reason and usage.
        assertEquals(LLMStreamEvent.Connected, events.first())
        assertTrue(events[1] is LLMStreamEvent.ReasoningDelta)
        val deltas = events.filterIsInstance<LLMStreamEvent.Delta>()
        assertTrue(deltas.size > 1)
        assertEquals("Echo: hello there", deltas.joinToString("") { it.content })
        val finished = events.last() as LLMStreamEvent.Finished
        assertEquals("stop", finished.finishReason)
        assertEquals(3, finished.usage?.completionTokens)

        // The streamed request leaves exactly one log entry, carrying provider name, protocol and
        // model.
        val log = mLogs.getLogOverviews(10, 0, 20).single()
        assertEquals(listOf("Stand-in", "OpenAICompatible", "stand-in-chat"), listOf(log.providerName, log.protocol, log.model))
        assertTrue(log.isStreaming)
        val requestJson = mLogs.getRequestJson(log.id)!!
        // session_id resolves to "chat-7" and top_p 0.9 is sent; temperature is absent because
        // sendTemperature is false, and the text "key" appears nowhere in the logged request.
        assertTrue(requestJson.contains("\"session_id\":\"chat-7\"") && requestJson.contains("\"top_p\":0.9"))
        assertFalse(requestJson.contains("temperature") || requestJson.contains("key"))
        // The response log keeps the raw stream, ending with its terminator line.
        assertTrue(mLogs.getResponseJson(log.id)!!.endsWith("data: [DONE]"))
    }

    @Test
    fun geminiThoughtArrivesAsReasoningBeforeText() = runBlocking {
        // The Gemini client runs both streaming and not, and both must yield the same event kinds
        // and text.
        for (stream in listOf(true, false)) {
            val events = mFactory.create(provider(LLMProviderProtocol.Gemini)).stream(mRequest.copy(stream = stream)).toList()
            // distinct() keeps each kind at its first appearance, so the list shows the first
            // reasoning event precedes the first text delta, not that all reasoning does.
            val kinds = events.map { it::class.simpleName }.distinct()
            assertEquals(listOf("Connected", "ReasoningDelta", "Delta", "Finished"), kinds)
            assertEquals("Echo: hello there", events.filterIsInstance<LLMStreamEvent.Delta>().joinToString("") { it.content })
            // Gemini's finish reason is passed through as "STOP", unlike "stop" in the
            // OpenAI-compatible case.
            assertEquals("STOP", (events.last() as LLMStreamEvent.Finished).finishReason)
        }
    }

    @Test
    fun resolverPicksBoundOrGlobalProviderAndNamesWhatIsUnavailable() = runBlocking {
        val database = Room.inMemoryDatabaseBuilder(mContext, AppDatabase::class.java).allowMainThreadQueries().build()
        val providers = LLMRepository(database, Gson())
        val resolver = LLMProviderSelectionResolver(providers, mFactory)
        AppModel.init(mContext)
        // Turns a resolver call into the Reason of its LLMProviderUnavailableException, or null
        // when the call succeeds, so each check compares one value.
        suspend fun reason(block: suspend () -> Any) = try {
            block()
            null
        } catch (e: LLMProviderUnavailableException) {
            e.reason
        }
        val characterId = database.getCharacterDao().insertOrReplace(
            Character(name = "Ann", avatar = "", characterTags = "[]", description = "", personality = "", scenario = "",
                firstMessages = "[]", examplesOfDialogue = "", postHistoryInstructions = ""),
        )
        // With no saved provider at all, resolving for a character fails with NoProvider.
        assertEquals(Reason.NoProvider, reason { resolver.forCharacter(characterId) })

        val globalId = providers.saveProvider(provider(LLMProviderProtocol.Gemini))
        // The bound provider is saved disabled, so binding it shows a disabled binding fails
        // instead of falling back to the global one.
        val boundId = providers.saveProvider(provider(LLMProviderProtocol.OpenAICompatible).copy(isEnabled = false))
        AppModel.selectedProviderId = globalId
        // The character has no binding yet, so the globally selected Gemini provider is used.
        assertEquals(globalId, resolver.forCharacter(characterId).provider.id)
        providers.setCharacterProvider(characterId, boundId)
        assertEquals(Reason.CharacterProvider, reason { resolver.forCharacter(characterId) })
        AppModel.summaryProviderId = boundId
        // A disabled summary provider fails with SummaryProvider when no id is passed.
        assertEquals(Reason.SummaryProvider, reason { resolver.forSummary(null) })
        providers.setProviderEnabled(boundId, true)
        // Once re-enabled, the bound provider wins over the global selection.
        assertEquals(boundId, resolver.forCharacter(characterId).provider.id)
        // This database is local to the test, so it is closed here rather than in tearDown.
        database.close()
    }

    @Test
    fun httpErrorKeepsItsStatus() = runBlocking {
        try {
            // With an empty API key the local server answers 401, which must surface as
            // LLMHttpException with that status.
            mFactory.create(provider(LLMProviderProtocol.OpenAICompatible, apiKey = "")).stream(mRequest).toList()
            fail()
        } catch (e: LLMHttpException) {
            assertEquals(401, e.statusCode)
        }
    }

    @Test
    fun badBodyPatchFailsBeforeAnyRequest() = runBlocking {
        try {
            // "[1]" is valid JSON but not an object, so the patch is rejected.
            mFactory.create(provider(LLMProviderProtocol.OpenAICompatible, patch = "[1]")).stream(mRequest).toList()
            fail()
        } catch (_: LLMRequestBodyPatchException) {
        }
        // No log entry exists, so the patch is checked before any request is sent or logged.
        assertTrue(mLogs.getLogOverviews(10, 0, 20).isEmpty())
    }

    @Test
    fun catalogListsTheProvidersModels() = runBlocking {
        val catalog = LLMModelCatalogRepository(LLMModelCatalogClientFactory(mOkHttpClient))
        val base = "http://127.0.0.1:${mServer.port}/v1"
        // The catalog takes the base URL without a trailing slash and returns both model ids.
        val openAI = catalog.queryModels(LLMProviderProtocol.OpenAICompatible, base, "key", "{}")
        assertEquals(listOf("stand-in-chat", "stand-in-mini"), openAI.map { it.id })
        // Models that cannot generate content are left out.
        assertEquals(listOf("stand-in-gemini"), catalog.queryModels(LLMProviderProtocol.Gemini, base, "key", "{}").map { it.id })
    }
}
