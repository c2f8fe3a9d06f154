/*
 * Supplies StoryArchiveRepository from Koin through a function object that returns Any. Nothing is
 * resolved until invoke runs, and callers cast the returned value.
 */
package me.telranex.rpclient.feature.storyeditor

import me.telranex.rpclient.libs.story.StoryArchiveRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class StoryArchiveRepositoryProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> Any {
    override fun invoke(): Any {
        // If the component carries its own scope, that scope is used. Otherwise the Koin root
        // scope is used.
        val scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
        // Every invoke repeats the lookup with the same nullable qualifier and parameter supplier.
        return scope.get<StoryArchiveRepository>(clazz = StoryArchiveRepository::class, qualifier = qualifier, parameters = parameters)
    }
}
