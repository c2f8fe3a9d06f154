/*
 * Resolves an LLMProviderSelectionResolver from Koin for a component.
 */
package me.telranex.rpclient.feature.groupchat

import me.telranex.rpclient.libs.llm.LLMProviderSelectionResolver
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal inline fun LLMProviderSelectionResolverProvider(
    component: KoinComponent,
    qualifier: Qualifier? = null,
    noinline parameters: ParametersDefinition? = null
): LLMProviderSelectionResolver {
    // Uses the component's scope if it is a KoinScopeComponent, otherwise the root scope reached
    // through getKoin().
    val scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
    // If no definition is registered for this type and qualifier, get throws rather than returning
    // null.
    return scope.get<LLMProviderSelectionResolver>(qualifier = qualifier, parameters = parameters)
}
