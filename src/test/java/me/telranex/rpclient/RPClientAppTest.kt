package me.telranex.rpclient

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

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
}
