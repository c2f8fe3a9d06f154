/*
 * Looks up the LLMRepository in Koin for a component, in its own scope when it is scope-aware and
 * in the root scope otherwise.
 */
package me.telranex.rpclient.feature.groupchat

import me.telranex.rpclient.libs.room.repository.LLMRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal inline fun LLMRepositoryProvider(
    component: KoinComponent,
    qualifier: Qualifier? = null,
    noinline parameters: ParametersDefinition? = null
): LLMRepository {
    val scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
    // Qualifier and parameters are forwarded as given; a null qualifier means the default
    // definition.
    return scope.get<LLMRepository>(qualifier = qualifier, parameters = parameters)
}
