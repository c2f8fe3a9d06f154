/*
 * Defers resolution of LLMProviderSelectionResolver from Koin until the function is called,
 * keeping the qualifier and parameter definition to pass along.
 */
package me.telranex.rpclient.feature.chat

import me.telranex.rpclient.libs.llm.LLMProviderSelectionResolver

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class LLMProviderSelectionResolverProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : () -> Any? {
    /**
     * A missing definition makes Koin throw here, at call time, not at construction.
     */
    override fun invoke(): Any? =
        (if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope)
            .get(LLMProviderSelectionResolver::class, qualifier, parameters)
}
