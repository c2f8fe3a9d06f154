/*
 * Resolves a LorebookRepository from Koin whenever it is invoked, so it can be used as a () ->
 * LorebookRepository supplier.
 */
package me.telranex.rpclient.feature.characteredit

import me.telranex.rpclient.libs.room.repository.LorebookRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class LorebookRepositoryProvider(private val component: KoinComponent, private val qualifier: Qualifier?, private val parameters: ParametersDefinition?) : () -> LorebookRepository {
    override fun invoke(): LorebookRepository {
        // Components that carry their own scope resolve from it; every other component falls back
        // to its Koin root scope.
        val scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
        return scope.get(LorebookRepository::class, qualifier, parameters)
    }
}
