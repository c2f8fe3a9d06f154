/*
 * Turns a Koin lookup of StorySummaryPromptBuilder into a no-argument function returning Any.
 * Resolution is deferred until invoke, and the caller casts the result.
 */
package me.telranex.rpclient.feature.storyeditor

import me.telranex.rpclient.libs.story.StorySummaryPromptBuilder
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class StorySummaryPromptBuilderProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> Any {
    override fun invoke(): Any {
        // KoinScopeComponent uses its own scope. Any other KoinComponent resolves from the Koin
        // root scope.
        val scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
        // The optional qualifier and parameter supplier reach Koin unchanged each time this runs.
        return scope.get<StorySummaryPromptBuilder>(clazz = StorySummaryPromptBuilder::class, qualifier = qualifier, parameters = parameters)
    }
}
