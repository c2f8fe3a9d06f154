/*
 * Fetches a RegexScriptRepository from Koin each time it is invoked, so the lookup is deferred
 * until the caller actually calls this function.
 */
package me.telranex.rpclient.feature.regexscript

import me.telranex.rpclient.libs.regex.RegexScriptRepository

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class RegexScriptRepositoryInjection(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : Function0<RegexScriptRepository> {
    override operator fun invoke(): RegexScriptRepository {
        // Picks the component's own scope when it is a KoinScopeComponent, otherwise the Koin root
        // scope.
        val scope = when (component) {
            is KoinScopeComponent -> component.scope
            else -> component.getKoin().scopeRegistry.rootScope
        }
        return scope.get(qualifier, parameters)
    }
}
