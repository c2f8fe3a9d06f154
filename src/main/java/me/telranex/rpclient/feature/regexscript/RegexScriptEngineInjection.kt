/*
 * Looks up a RegexScriptEngine from Koin at each invoke rather than at construction, passing the
 * stored qualifier and parameters to the chosen scope.
 */
package me.telranex.rpclient.feature.regexscript

import me.telranex.rpclient.libs.regex.RegexScriptEngine

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class RegexScriptEngineInjection(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : Function0<RegexScriptEngine> {
    override operator fun invoke(): RegexScriptEngine {
        // Scoped components resolve from their own scope; other components fall back to the root
        // scope.
        val scope = when (component) {
            is KoinScopeComponent -> component.scope
            else -> component.getKoin().scopeRegistry.rootScope
        }
        return scope.get(qualifier, parameters)
    }
}
