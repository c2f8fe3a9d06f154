/*
 * Looks up a ChatArchiveRepository in Koin each time it is invoked, so an instance can back a `by
 * lazy` property.
 */
package me.telranex.rpclient.feature.main

import me.telranex.rpclient.libs.chat.ChatArchiveRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class ChatArchiveRepositoryProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> ChatArchiveRepository {
    override fun invoke(): ChatArchiveRepository {
        // Uses the component's own scope when it is a KoinScopeComponent, otherwise the root
        // scope, passing the stored qualifier and parameters through.
        val scope = (component as? KoinScopeComponent)?.scope
            ?: component.getKoin().scopeRegistry.rootScope
        return scope.get(qualifier = qualifier, parameters = parameters)
    }
}
