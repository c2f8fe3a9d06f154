/*
 * Fetches an LLMRepository from Koin on each invocation, serving as a () -> LLMRepository
 * supplier.
 */
package me.telranex.rpclient.feature.characteredit

import me.telranex.rpclient.libs.room.repository.LLMRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class LLMRepositoryProvider(private val component: KoinComponent, private val qualifier: Qualifier?, private val parameters: ParametersDefinition?) : () -> LLMRepository {
    override fun invoke(): LLMRepository {
        // The scope is picked on every call: the component's own scope when it has one, otherwise
        // the Koin root scope.
        val scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
        return scope.get(LLMRepository::class, qualifier, parameters)
    }
}
