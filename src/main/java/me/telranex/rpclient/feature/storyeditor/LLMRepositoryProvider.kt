/*
 * Wraps a lazy Koin lookup of LLMRepository in a function object that returns Any, so the caller
 * decides when to resolve and must cast the result.
 */
package me.telranex.rpclient.feature.storyeditor

import me.telranex.rpclient.libs.room.repository.LLMRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class LLMRepositoryProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> Any {
    override fun invoke(): Any {
        // A scope-aware component looks in its own scope first. Otherwise the lookup uses the Koin
        // root scope.
        val scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
        // The optional qualifier and parameters go to Koin unchanged on each invoke.
        return scope.get<LLMRepository>(clazz = LLMRepository::class, qualifier = qualifier, parameters = parameters)
    }
}
