/*
 * Defers fetching LorebookRepository from Koin until the function is invoked. The result is
 * returned as Any, so the call site must cast it.
 */
package me.telranex.rpclient.feature.storyeditor

import me.telranex.rpclient.libs.room.repository.LorebookRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class LorebookRepositoryProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> Any {
    override fun invoke(): Any {
        // KoinScopeComponent instances use their own scope, and plain KoinComponent instances use
        // the root scope of their Koin instance.
        val scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
        // The qualifier and parameter supplier are forwarded as given, and may be null.
        return scope.get<LorebookRepository>(clazz = LorebookRepository::class, qualifier = qualifier, parameters = parameters)
    }
}
