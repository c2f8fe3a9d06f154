/*
 * Supplies RegexScriptRuntime lazily: construction only stores the Koin component, qualifier and
 * parameters, and invoke does the lookup.
 */
package me.telranex.rpclient.feature.chat

import me.telranex.rpclient.libs.regex.RegexScriptRuntime

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class RegexScriptRuntimeProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : () -> Any? {
    /**
     * Non-scoped components fall back to the root scope, so only root-level definitions are
     * visible to them.
     */
    override fun invoke(): Any? =
        (if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope)
            .get(RegexScriptRuntime::class, qualifier, parameters)
}
