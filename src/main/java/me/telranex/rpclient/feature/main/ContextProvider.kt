/*
 * Looks up the Android Context in Koin each time it is invoked, so an instance can back a `by
 * lazy` property.
 */
package me.telranex.rpclient.feature.main

import android.content.Context
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class ContextProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> Context {
    override fun invoke(): Context {
        // Uses the component's scope when it is a KoinScopeComponent, otherwise the root scope,
        // with the stored qualifier and parameters.
        val scope = (component as? KoinScopeComponent)?.scope
            ?: component.getKoin().scopeRegistry.rootScope
        return scope.get(qualifier = qualifier, parameters = parameters)
    }
}
