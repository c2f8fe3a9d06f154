/*
 * Fetches the LLMProviderSelectionResolver from Koin when invoked. It is typed as a no-argument
 * function returning Any, so callers must cast the result.
 */
package me.telranex.rpclient.feature.storyeditor

import me.telranex.rpclient.libs.llm.LLMProviderSelectionResolver
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class LLMProviderSelectionResolverProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> Any {
    override fun invoke(): Any {
        // A component with its own Koin scope resolves from that scope. Any other component falls
        // back to the root scope of its Koin instance.
        val scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
        // The lookup runs again on every call, with the stored qualifier and parameter supplier
        // passed through, either of which may be null.
        return scope.get<LLMProviderSelectionResolver>(clazz = LLMProviderSelectionResolver::class, qualifier = qualifier, parameters = parameters)
    }
}
