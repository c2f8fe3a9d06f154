/*
 * Provides the LorebookRepository held in Koin to a component, forwarding an optional qualifier
 * and parameters to the lookup.
 */
package me.telranex.rpclient.feature.groupchat

import me.telranex.rpclient.libs.room.repository.LorebookRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal inline fun LorebookRepositoryProvider(
    component: KoinComponent,
    qualifier: Qualifier? = null,
    noinline parameters: ParametersDefinition? = null
): LorebookRepository {
    // Scoped components look up through their own scope; other components use the root scope.
    val scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
    return scope.get<LorebookRepository>(qualifier = qualifier, parameters = parameters)
}
