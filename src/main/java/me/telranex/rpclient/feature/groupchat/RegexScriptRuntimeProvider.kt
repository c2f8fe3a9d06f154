/*
 * Retrieves the RegexScriptRuntime from Koin for a component, resolving in the component's scope
 * if it has one, else in the root scope.
 */
package me.telranex.rpclient.feature.groupchat

import me.telranex.rpclient.libs.regex.RegexScriptRuntime
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal inline fun RegexScriptRuntimeProvider(
    component: KoinComponent,
    qualifier: Qualifier? = null,
    noinline parameters: ParametersDefinition? = null
): RegexScriptRuntime {
    val scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
    // get throws if no definition matches; parameters reach the definition when it builds an
    // instance.
    return scope.get<RegexScriptRuntime>(qualifier = qualifier, parameters = parameters)
}
