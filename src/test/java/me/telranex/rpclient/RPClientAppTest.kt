package me.telranex.rpclient

import android.app.Activity
import androidx.test.core.app.ActivityScenario
import kotlinx.coroutines.runBlocking
import me.telranex.rpclient.libs.AppModel
import me.telranex.rpclient.libs.room.entity.Character
import me.telranex.rpclient.libs.room.repository.CharacterRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class RPClientAppTest {
    @After
    fun stop() = stopKoin()

    @Test
    fun startsKoinAndResolvesEverySingle() {
        assertTrue(RuntimeEnvironment.getApplication() is RPClientApp)
        val koin = GlobalContext.get()
        val types = appModules.mappings.values.map { it.beanDefinition.primaryType }.distinct()
        types.forEach { assertTrue(it.isInstance(koin.get<Any>(it))) }
        assertEquals(47, types.size)
    }

    @Test
    fun startFromLauncherRunsPendingUpgradeOnce() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        waitFor { AppModel.lastUpgradeVersionCode == 20260103L }
        val id = GlobalContext.get().get<CharacterRepository>().saveCharacter(
            Character(name = "A", avatar = "", characterTags = "[]", description = "", personality = "", scenario = "",
                firstMessages = "[]", examplesOfDialogue = "", postHistoryInstructions = "", characterLorebookId = 99)
        )
        val lorebookId = { runBlocking { GlobalContext.get().get<CharacterRepository>().getCharacterById(id)!!.characterLorebookId } }
        AppModel.lastUpgradeVersionCode = 20251231
        restart(app)
        ActivityScenario.launch<Activity>(app.packageManager.getLaunchIntentForPackage(app.packageName)!!).use {
            waitFor { lorebookId() == 0L }
        }
        assertEquals(20260103L, AppModel.lastUpgradeVersionCode)
        val repository = GlobalContext.get().get<CharacterRepository>()
        repository.saveCharacter(repository.getCharacterById(id)!!.copy(characterLorebookId = 99))
        restart(app)
        Thread.sleep(500)
        assertEquals(99L, lorebookId())
    }

    private fun restart(app: android.app.Application) {
        stopKoin()
        app.onCreate()
    }

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            assertTrue(System.currentTimeMillis() < end)
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }
}
