/*
 * Looks up the CharacterRepository bound in Koin for a given component, with an optional qualifier
 * and parameters forwarded unchanged to the lookup.
 */
package me.telranex.rpclient.feature.groupchat

import me.telranex.rpclient.libs.room.repository.CharacterRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal inline fun CharacterRepositoryProvider(
    component: KoinComponent,
    qualifier: Qualifier? = null,
    noinline parameters: ParametersDefinition? = null
): CharacterRepository {
    // Components with their own Koin scope resolve there; all others use the root scope.
    val scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
    return scope.get<CharacterRepository>(qualifier = qualifier, parameters = parameters)
}
