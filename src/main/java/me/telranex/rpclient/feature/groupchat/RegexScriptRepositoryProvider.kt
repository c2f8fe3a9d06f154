/*
 * Resolves the RegexScriptRepository from Koin for a component.
 */
package me.telranex.rpclient.feature.groupchat

import me.telranex.rpclient.libs.regex.RegexScriptRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal inline fun RegexScriptRepositoryProvider(
    component: KoinComponent,
    qualifier: Qualifier? = null,
    noinline parameters: ParametersDefinition? = null
): RegexScriptRepository {
    // The lookup runs in the component's own scope when it implements KoinScopeComponent and in
    // the root scope otherwise.
    val scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
    // A null qualifier selects the unqualified definition.
    return scope.get<RegexScriptRepository>(qualifier = qualifier, parameters = parameters)
}
