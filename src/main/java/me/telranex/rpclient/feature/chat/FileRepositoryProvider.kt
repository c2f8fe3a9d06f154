/*
 * Holds everything needed to fetch FileRepository from Koin later, and performs that fetch each
 * time it is invoked.
 */
package me.telranex.rpclient.feature.chat

import me.telranex.rpclient.libs.room.repository.FileRepository

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class FileRepositoryProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : () -> Any? {
    /**
     * Scope choice is the component's scope if it is scoped, otherwise the global root scope.
     */
    override fun invoke(): Any? =
        (if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope)
            .get(FileRepository::class, qualifier, parameters)
}
