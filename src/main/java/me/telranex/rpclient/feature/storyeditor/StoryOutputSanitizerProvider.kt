/*
 * Resolves StoryOutputSanitizer from Koin each time this function object is invoked, and returns
 * it as Any for the caller to cast.
 */
package me.telranex.rpclient.feature.storyeditor

import me.telranex.rpclient.libs.story.StoryOutputSanitizer
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class StoryOutputSanitizerProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> Any {
    override fun invoke(): Any {
        // The scope comes from the component when it is scope-aware, and from the Koin root scope
        // in every other case.
        val scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
        // The nullable qualifier and parameter supplier set at construction are passed straight to
        // Koin.
        return scope.get<StoryOutputSanitizer>(clazz = StoryOutputSanitizer::class, qualifier = qualifier, parameters = parameters)
    }
}
