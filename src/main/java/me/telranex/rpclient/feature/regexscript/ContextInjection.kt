/*
 * Supplies an Android Context by asking Koin on every invoke, passing the stored qualifier and
 * parameters through unchanged.
 */
package me.telranex.rpclient.feature.regexscript

import android.content.Context

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class ContextInjection(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : Function0<Context> {
    override operator fun invoke(): Context {
        // A scoped component uses its own scope; any other component uses the root scope.
        val scope = when (component) {
            is KoinScopeComponent -> component.scope
            else -> component.getKoin().scopeRegistry.rootScope
        }
        return scope.get(qualifier, parameters)
    }
}
