/*
 * Resolves a CharacterRepository from Koin on every invoke, so the lookup happens at call time
 * rather than when the object is built.
 */
package me.telranex.rpclient.feature.regexscript

import me.telranex.rpclient.libs.room.repository.CharacterRepository

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class CharacterRepositoryInjection(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : Function0<CharacterRepository> {
    override operator fun invoke(): CharacterRepository {
        // A KoinScopeComponent resolves from its own scope; any other component falls back to the
        // Koin root scope.
        val scope = when (component) {
            is KoinScopeComponent -> component.scope
            else -> component.getKoin().scopeRegistry.rootScope
        }
        return scope.get(qualifier, parameters)
    }
}
