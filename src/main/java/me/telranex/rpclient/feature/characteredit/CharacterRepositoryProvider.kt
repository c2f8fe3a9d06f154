/*
 * Resolves a CharacterRepository from Koin on every call, so it can be passed wherever a () ->
 * CharacterRepository supplier is expected.
 */
package me.telranex.rpclient.feature.characteredit

import me.telranex.rpclient.libs.room.repository.CharacterRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class CharacterRepositoryProvider(private val component: KoinComponent, private val qualifier: Qualifier?, private val parameters: ParametersDefinition?) : () -> CharacterRepository {
    override fun invoke(): CharacterRepository {
        // A component with its own scope resolves from that scope; any other component falls back
        // to its Koin root scope.
        val scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
        return scope.get(CharacterRepository::class, qualifier, parameters)
    }
}
