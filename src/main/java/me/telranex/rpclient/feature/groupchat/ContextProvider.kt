package me.telranex.rpclient.feature.groupchat

import android.content.Context
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

@Suppress("LocalVariableName")
internal inline fun ContextProvider(
    _component: KoinComponent,
    qualifier: Qualifier? = null,
    noinline parameters: ParametersDefinition? = null
): Context {
    // Resolves the Context bound in Koin, from the component's scope if it has one, otherwise from
    // the root scope.
    val scope = if (_component is KoinScopeComponent) _component.scope else _component.getKoin().scopeRegistry.rootScope
    return scope.get<Context>(qualifier = qualifier, parameters = parameters)
}
