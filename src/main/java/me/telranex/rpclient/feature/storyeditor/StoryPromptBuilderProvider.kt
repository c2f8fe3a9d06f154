/*
 * Acts as a deferred Koin lookup for StoryPromptBuilder. Calling it resolves the dependency and
 * hands it back as Any, which the caller must cast.
 */
package me.telranex.rpclient.feature.storyeditor

import me.telranex.rpclient.libs.story.StoryPromptBuilder
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class StoryPromptBuilderProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> Any {
    override fun invoke(): Any {
        // A scoped component resolves within its own scope, while others use the root scope of
        // their Koin instance.
        val scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
        // The lookup is repeated on each call, using the stored qualifier and parameters, both
        // optional.
        return scope.get<StoryPromptBuilder>(clazz = StoryPromptBuilder::class, qualifier = qualifier, parameters = parameters)
    }
}
