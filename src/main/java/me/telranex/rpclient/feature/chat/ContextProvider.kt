/*
 * Looks up the Android Context registered in Koin when invoked, using the stored qualifier and
 * parameters.
 */
package me.telranex.rpclient.feature.chat

import android.content.Context

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class ContextProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : () -> Any? {
    /**
     * A KoinScopeComponent supplies its own scope; any other component resolves from the root
     * scope.
     */
    override fun invoke(): Any? =
        (if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope)
            .get(Context::class, qualifier, parameters)
}
