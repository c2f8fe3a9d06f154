/*
 * Fetches the Android Context registered in Koin for a component, choosing the scope the same way
 * each sibling provider here does.
 */
package me.telranex.rpclient.feature.groupchat

import android.content.Context
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal inline fun ContextProvider(
    component: KoinComponent,
    qualifier: Qualifier? = null,
    noinline parameters: ParametersDefinition? = null
): Context {
    // Scope-aware components use their own scope; all others use the root scope.
    val scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
    return scope.get<Context>(qualifier = qualifier, parameters = parameters)
}
