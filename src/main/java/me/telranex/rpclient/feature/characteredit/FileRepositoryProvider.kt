/*
 * Supplies a FileRepository from Koin each time it is invoked, acting as a () -> FileRepository
 * function.
 */
package me.telranex.rpclient.feature.characteredit

import me.telranex.rpclient.libs.room.repository.FileRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class FileRepositoryProvider(private val component: KoinComponent, private val qualifier: Qualifier?, private val parameters: ParametersDefinition?) : () -> FileRepository {
    override fun invoke(): FileRepository {
        // Scoped components look the repository up in their own scope; all others use the root
        // scope of their Koin instance.
        val scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
        return scope.get(FileRepository::class, qualifier, parameters)
    }
}
